/*
 * Answers a leaders query. It reads the "count" parameter and asks NuminerHelper for that many
 * leaders. It returns a JSON object with status "good" and metadata added by appendMetaForComs.
 */
package anne.http.queries;

import anne.NUMINER.NuminerHelper;
import anne.http.APITag;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class GetNuminerXLeaders extends APIServlet.JsonRequestHandler {

    public GetNuminerXLeaders() {
        super(new APITag[] {APITag.HYPERGRAPH}, "count");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        final JsonObject jo = new JsonObject();
        // A missing or non-numeric count makes Integer.valueOf throw NumberFormatException, which
        // is unchecked and is not a ParameterException.
        Integer x = Integer.valueOf(req.getParameter("count"));
        final JsonArray summaryJA = NuminerHelper.queryForXLeaders(x);
        jo.addProperty("status", "good");
        // Status stays "good" even when no array comes back; in that case only the leaders and
        // rank_count keys are left out.
        if (summaryJA != null) {
            jo.add("numiner_leaders", summaryJA);
            jo.addProperty("rank_count", x);
        }
        NuminerHelper.appendMetaForComs(jo);
        return jo;
    }
}
