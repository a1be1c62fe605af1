/*
 * Debug endpoint that asks a2aFileHelper to rebuild the antor for a file nid and extension, then
 * reports the boolean it returns.
 */
package anne.http.queries;

import anne.gui.a2aFileHelper;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class Debug_remakeAntor extends APIServlet.JsonRequestHandler {

    public Debug_remakeAntor() {
        super(new APITag[]{APITag.ANTOR, 
        				   APITag.DEBUG, 
        				   APITag.UTILS}, "nid", "ext");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	Long file_nid = null;
	try {
		file_nid = Conversions.getNid(req, "nid", true);
	} catch (ParameterException e) {
		// A bad or missing nid gives a fail response instead of letting ParameterException reach
		// the servlet.
		return JsonHelper.makeFailResponse("nid cannot be null");
	}
		   
	// ext is read as required; if it fails, ParameterException propagates.
	String ext = ParameterParser.getString(req, "ext", true);
	
	Boolean rez = a2aFileHelper.redoAntor(file_nid, ext);
        return JsonHelper.makeSuccessResponse("process triggered result: " + rez.toString());
    }

}
