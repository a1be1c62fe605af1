/*
 * Returns a page of historic ANNEID records for a nid, using height, limit and offset, formatted
 * as a JSON collection.
 */
package anne.http.queries;

import anne.db.tables.records.AnneidRecord;
import anne.http.APITag;
import anne.utils.ANNEIDHelper;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetANNEID_historic extends APIServlet.JsonRequestHandler {

    public GetANNEID_historic() {
        super(new APITag[]{APITag.HYPERGRAPH}, "nid", "height", "limit", "offset");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
    	long nid = 0;
		try {
			nid = Conversions.getNid(req, "nid", true);
		} catch (ParameterException e) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST("nid parameter error", 
							AE_HTTP.INCORRECT_PARAMETER);
		}
		
		// Unlike nid, these three are not guarded: a missing or non-numeric value throws
		// NumberFormatException out of the handler.
		Integer height = Integer.valueOf(req.getParameter("height"));
		Integer limit = Integer.valueOf(req.getParameter("limit"));
		Integer offset = Integer.valueOf(req.getParameter("offset"));
			
        // All paging and height filtering is left to ANNEIDHelper.getHistoric.
        Collection<AnneidRecord> dbRecords = ANNEIDHelper.getHistoric(nid, height, limit, offset);
        return JsonHelper.processANNEIDs(dbRecords);
    }
}
