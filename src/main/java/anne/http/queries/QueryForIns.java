/*
 * Pages through the incoming relons of a target nid "to" at a given height. "limit" and "offset"
 * are passed to DBHelper.queryForIns, and the records are formatted as relon JSON.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class QueryForIns extends APIServlet.JsonRequestHandler {

    public QueryForIns() {
        super(new APITag[]{APITag.HYPERGRAPH} , "height","to","limit","offset");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Integer height = Integer.valueOf(req.getParameter("height"));
        Collection<NarrRecord> dbRecords = null;
        // Unlike the handlers that clamp with Math.min, "limit" reaches the query exactly as sent.
        // All three numeric parameters must parse as decimal integers.
        Integer limit = Integer.valueOf(req.getParameter("limit"));
        Integer offset = Integer.valueOf(req.getParameter("offset"));
        Long toA = Conversions.getNid(req,"to",true);
        dbRecords  = DBHelper.queryForIns(toA, height, limit, offset);
        return JsonHelper.processRelons(dbRecords);
    }
}
