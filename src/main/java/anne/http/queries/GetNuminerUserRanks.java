/*
 * Returns the numiner ranks of one user, given by "user_nid", with status "good" and the shared
 * meta fields appended.
 */
package anne.http.queries;

import anne.NUMINER.NuminerHelper;
import anne.http.APITag;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class GetNuminerUserRanks extends APIServlet.JsonRequestHandler {

    public GetNuminerUserRanks() {
        super(new APITag[] {APITag.HYPERGRAPH}, "user_nid"); 
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        JsonObject jo = new JsonObject();
        // A parse failure throws ParameterException out of this method.
        Long user_nid = Conversions.getNid(req, "user_nid", true);
       
        JsonArray ranksJA =   NuminerHelper.queryForUserRanks(user_nid);
        
        jo.addProperty("status", "good");
        // A null result leaves out the ranks key, yet the status is still "good".
        if(ranksJA != null) {
            jo.add("numiner_user_ranks", ranksJA);
        }
        
        NuminerHelper.appendMetaForComs(jo);
        
        return  jo;
    }
}
