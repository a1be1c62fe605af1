/*
 * Returns one user's numiner summary for a given round height, optionally with the number of
 * tickets played in that round. It always reports status "good" and ends by appending the shared
 * numiner meta fields.
 */
package anne.http.queries;

import anne.NUMINER.NuminerHelper;
import anne.http.APITag;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class GetNuminerRoundSummary extends APIServlet.JsonRequestHandler {

    public GetNuminerRoundSummary() {
        super(new APITag[] {APITag.HYPERGRAPH}, "user_nid", "height", "get_tickets_played"); 
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        JsonObject jo = new JsonObject();
        // A ParameterException from parsing user_nid is passed on rather than turned into an error
        // object.
        Long user_nid = Conversions.getNid(req, "user_nid", true);
        Integer h = Integer.valueOf( req.getParameter("height"));
        // parseBoolean is true only for "true" in any case; a missing value or any other text
        // gives false, so the ticket count is left out by default.
        Boolean bGET_TICKETS_PLAYED = Boolean.parseBoolean(req.getParameter("get_tickets_played"));
       
        JsonArray summaryJA =   NuminerHelper.queryForRoundSummary(user_nid, h);
        
        jo.addProperty("status", "good");
        // A null summary still gives status "good", but user_nid, round and the summary array are
        // all left out.
        if(summaryJA != null) {
            jo.addProperty("user_nid", user_nid);
            jo.addProperty("round", h);
            jo.add("numiner_round_summary", summaryJA);
        }
        
        if(bGET_TICKETS_PLAYED){
            // The count comes from getRelonsWithTo_cnt with the numiner entry nid, this user and
            // this height.
            int cnt = DBHelper.getRelonsWithTo_cnt(Consts.NID_NUMINER_ENTRY, user_nid, h);
            jo.addProperty("total_tickets_played", cnt);
        }
        
        // Appended after all other fields.
        NuminerHelper.appendMetaForComs(jo);
        
        return  jo;
    }
}
