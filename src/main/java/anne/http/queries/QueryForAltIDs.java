/*
 * Resolves many alternate IDs in one request. A JSON array is parsed from "alt_id_objs", and each
 * entry's "reln" nid and optional "to_s" string are gathered into two lists.
 * Resolvers.getRelonsWithIDs then looks up the matching relons, which are returned as relon JSON.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.Resolvers;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.util.JSON;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class QueryForAltIDs extends APIServlet.JsonRequestHandler {

    public QueryForAltIDs() {
        super(new APITag[]{APITag.HYPERGRAPH} , "alt_id_objs");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        String jsonstring = req.getParameter("alt_id_objs");
        Gson gson = new Gson();
        JsonArray ja = gson.fromJson(jsonstring,JsonArray.class);
        ArrayList<Long> relns = new ArrayList<>();
        ArrayList<String> vals = new ArrayList<>();
        for(int i = 0 ; i < ja.size(); i++) {
            JsonElement je = ja.get(i);
            Long reln_nid = Conversions.getAsLongFromJSON(je,"reln");
            relns.add(reln_nid);
            // The element is cast to JsonObject after its "reln" has been read, so each array
            // entry must be a JSON object.
            JsonObject jo = (JsonObject) je;
            // "to_s" is collected only when present, so the lists can differ in length. For
            // example, [{"reln":1,"to_s":"a"},{"reln":2}] gives relns [1,2] but vals ["a"].
            if(jo.get("to_s") != null) {
                String valstr = JSON.getAsString(jo.get("to_s"));
                vals.add(valstr);
            }

        }
        Collection<NarrRecord> dbrecords = Resolvers.getRelonsWithIDs(relns,vals);
        return JsonHelper.processRelons(dbrecords);
    }
}
