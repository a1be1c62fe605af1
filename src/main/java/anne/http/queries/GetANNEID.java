/*
 * Returns the ANNEID record of one nid as JSON, from a database lookup formatted by JsonHelper.
 */
package anne.http.queries;

import anne.db.tables.records.AnneidRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetANNEID extends APIServlet.JsonRequestHandler {

    public GetANNEID() {
        super(new APITag[]{APITag.HYPERGRAPH}, "nid");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
    	// The 0 default is never used, because a failed parse returns early.
    	long nid = 0;
		try {
			nid = Conversions.getNid(req, "nid", true);
		} catch (ParameterException e) {
			// Parameter errors are turned into an incorrect-parameter error response, not thrown.
			return AE_HTTP.ERROR_INCORRECT_REQUEST("nid parameter error", 
					AE_HTTP.INCORRECT_PARAMETER);
		}
        AnneidRecord dbRecords = DBHelper.getANNEID(nid);
        return JsonHelper.processANNEID(nid, dbRecords);
    }
}
