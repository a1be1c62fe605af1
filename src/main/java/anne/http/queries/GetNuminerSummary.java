/*
 * Returns the global numiner summary together with the counts of completed numestones and
 * completed races. It always reports status "good" and appends the shared meta fields. It takes no
 * parameters.
 */
package anne.http.queries;

import anne.NUMINER.NuminerHelper;
import anne.http.APITag;
import anne.utils.NuMinerRaceHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class GetNuminerSummary extends APIServlet.JsonRequestHandler {

    public GetNuminerSummary() {
        super(new APITag[] {APITag.HYPERGRAPH});
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        JsonObject jo = new JsonObject();
       
        JsonArray summaryJA =  NuminerHelper.queryForSummary();
        
        jo.addProperty("status", "good");
        // The key is left out when the helper returns null.
        if(summaryJA != null) {
            jo.add("numiner_summary", summaryJA);
        }
        
        // Both counts are added whether or not the summary was found.
        int numestones_completed = NuminerHelper.queryForNumestonesCompleted();
        jo.addProperty("numestones_completed", numestones_completed);
        
        int total_races_completed = NuMinerRaceHelper.queryForRacesCompleted();
        jo.addProperty("total_races_completed", total_races_completed);
        
        NuminerHelper.appendMetaForComs(jo);
        
        return  jo;
    }
}
