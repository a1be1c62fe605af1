/*
 * Fetches awareness relons for one nid at a given height, starting at a caller-supplied offset,
 * through AwarenessHelper.queryForAwareness. The result is serialised with
 * JsonHelper.processAwarenessRelons, not with the generic relon formatter.
 */
package anne.http.queries;

import anne.db.tables.records.RelonsAwarenessRecord;
import anne.http.APITag;
import anne.tx.tx.selfrelons.AwarenessHelper;
import anne.utils.Conversions;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class QueryForAwareness extends APIServlet.JsonRequestHandler {

    public QueryForAwareness() {
        super(new APITag[]{APITag.HYPERGRAPH} , "nid", "height", "offset");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Long nid = Conversions.getNid(req,"nid",true);
        // A missing or non-numeric "height" or "offset" makes Integer.valueOf throw
        // NumberFormatException before the query runs.
        Integer height = Integer.valueOf(req.getParameter("height"));
        Integer offset = Integer.valueOf(req.getParameter("offset"));
        Collection<RelonsAwarenessRecord> dbRecords  = AwarenessHelper.queryForAwareness(nid, height, offset);
        return JsonHelper.processAwarenessRelons(dbRecords);
    }
}
