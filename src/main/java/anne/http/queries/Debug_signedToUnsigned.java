/*
 * Debug converter that parses a signed long typed by the user and returns it next to its unsigned
 * string form, with a good or bad status.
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

public final class Debug_signedToUnsigned extends APIServlet.JsonRequestHandler {

    public Debug_signedToUnsigned() {
        super(new APITag[]{APITag.DEBUG, APITag.UTILS}, "signed_long");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    	
    	try {
	    	// Input is trimmed first, so " -5 " parses to -5; values outside the signed 64-bit
	    	// range throw NumberFormatException.
	    	Long id = Long.parseLong(req.getParameter("signed_long").trim()); 
	    	String unsigned_id = Conversions.getUnsignedString(id);
	    	
	    	JsonObject jsonResp = new JsonObject();
	    	JsonObject jObj = new JsonObject();
	    	// The trimmed input is echoed so the caller can compare what was parsed.
	    	jObj.addProperty("id-string-typed-in", req.getParameter("signed_long").trim());
	    	jObj.addProperty("id", id.toString());
	    	jObj.addProperty("id_unsigned", unsigned_id);
	    	
	    	jsonResp.add("status", new JsonPrimitive("good"));
	    	jsonResp.add("result", jObj);
	    	
	        return jsonResp;
    	} catch (Exception e) {
    		JsonObject jsonResp = new JsonObject();
	    	JsonObject jObj = new JsonObject();
	    	jObj.addProperty("id-string-typed-in", req.getParameter("signed_long").trim());
	    	jsonResp.add("status", new JsonPrimitive("bad"));
	    	jsonResp.addProperty("reason", e.getMessage());
	    	jsonResp.add("result", jObj);
	    	return jsonResp;
    	}
    }
    

}
