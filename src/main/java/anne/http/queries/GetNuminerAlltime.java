/*
 * Returns the all-time numiner statistics from NuminerHelper, marked with status "good" and
 * extended with the shared meta fields. It takes no parameters.
 */
package anne.http.queries;

import anne.NUMINER.NuminerHelper;
import anne.http.APITag;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class GetNuminerAlltime extends APIServlet.JsonRequestHandler {

    public GetNuminerAlltime() {
        super(new APITag[] {APITag.HYPERGRAPH});
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        // The cast requires the helper's result to be a JSON object; any other JsonElement type
        // raises ClassCastException.
        JsonObject jo =  (JsonObject) NuminerHelper.queryForAlltime();
        
        jo.addProperty("status", "good");
        
        // Meta fields are appended last, after status.
        NuminerHelper.appendMetaForComs(jo);
        
        return jo;
    }
}
