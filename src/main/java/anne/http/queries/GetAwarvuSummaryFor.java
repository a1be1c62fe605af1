/*
 * Returns the awarvu summary from APLEXHelper.summarizeAwarvuForNidSince for a caller-given nid
 * since a caller-given height.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.APLEXHelper;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetAwarvuSummaryFor extends APIServlet.JsonRequestHandler {

    public GetAwarvuSummaryFor() {
        super(new APITag[]{APITag.HYPERGRAPH}, "nid", SINCE_HEIGHT_PARAMETER);
    }
    public static final String SINCE_HEIGHT_PARAMETER = "since_height";

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        // Required nid; a ParameterException from getNid propagates out of processRequest to the
        // servlet base.
        Long user_nid = Conversions.getNid(req, "nid", true);
        // Integer.valueOf throws NumberFormatException when since_height is missing or not
        // numeric.
        Integer height = Integer.valueOf(req.getParameter(SINCE_HEIGHT_PARAMETER));
        return APLEXHelper.summarizeAwarvuForNidSince(user_nid,height);
    }
}
