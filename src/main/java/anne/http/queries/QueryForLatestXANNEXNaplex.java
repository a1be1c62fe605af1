/*
 * Returns the latest XANNEX data built by NeuronHelper.queryForLatestXANNEX. The "limit" is capped
 * at 100, and the JSON the helper builds is returned unchanged.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.NeuronHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class QueryForLatestXANNEXNaplex extends APIServlet.JsonRequestHandler {
    public static String LIMIT_PARAMETER = "limit";

    public QueryForLatestXANNEXNaplex() {
        super(new APITag[]{APITag.HYPERGRAPH}, LIMIT_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        // Unlike the relon variant, the capped limit is passed without tripling. For example, 500
        // becomes 100.
        Integer limit = Math.min(100,Integer.valueOf(req.getParameter(LIMIT_PARAMETER)));
        return NeuronHelper.queryForLatestXANNEX(limit);
    }
}
