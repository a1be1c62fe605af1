/*
 * Returns the latest XANNEX relons as relon JSON. It takes a "limit" capped at 100 and asks
 * AnnexHelper for three times that many records.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.AnnexHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class QueryForLatestXANNEX extends APIServlet.JsonRequestHandler {
    public static String LIMIT_PARAMETER = "limit";

    public QueryForLatestXANNEX() {
        super(new APITag[]{APITag.HYPERGRAPH}, LIMIT_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        // The cap is applied before the tripling. For example, a limit of 40 requests 120 records,
        // and a limit of 500 requests 300.
        Integer limit = Math.min(100,Integer.valueOf(req.getParameter(LIMIT_PARAMETER)));
        Collection<NarrRecord> dbRecords = AnnexHelper.queryForLatestXANNEX(limit*3);
        return JsonHelper.processRelons(dbRecords);
    }
}
