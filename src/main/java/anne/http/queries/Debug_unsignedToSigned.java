/*
 * Debug converter that turns an unsigned long string into its signed long value through
 * Conversions.getSignedLong.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.servlet.http.HttpServletRequest;

public final class Debug_unsignedToSigned extends APIServlet.JsonRequestHandler {

    public Debug_unsignedToSigned() {
        super(new APITag[]{APITag.DEBUG, APITag.UTILS}, "unsigned_longstring");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    	// Unlike the signed-to-unsigned handler, the input is not trimmed before conversion or
    	// echo.
    	String id = req.getParameter("unsigned_longstring");
    	Long id2 = Conversions.getSignedLong(id);
    	JsonObject jsonResp = new JsonObject();
    	JsonObject jObj = new JsonObject();
    	jObj.addProperty("id", id);
    	jObj.addProperty("id_signed", id2.toString());
    	// Status is "good" whenever this line is reached; conversion failures leave the method as
    	// exceptions instead.
    	jsonResp.add("status", new JsonPrimitive("good"));
    	jsonResp.add("result", jObj);
        return jsonResp;
    }
    

}
