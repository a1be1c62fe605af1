/*
 * Lists the top ANNEID holders from ANNEIDHelper, capped at 100 records, as JSON.
 */
package anne.http.queries;

import anne.db.tables.records.AnneidRecord;
import anne.http.APITag;
import anne.utils.ANNEIDHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetANNEXWhales extends APIServlet.JsonRequestHandler {

	public static String LIMIT_PARAMETER = "limit";
	
    public GetANNEXWhales() {
        super(new APITag[]{APITag.HYPERGRAPH}, LIMIT_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
    	// The cap keeps at most 100: limit=250 gives 100 and limit=20 stays 20; a missing or
    	// non-numeric value throws NumberFormatException.
    	int limit = Math.min(100, Integer.valueOf(req.getParameter(LIMIT_PARAMETER)) );
    	
        
        Collection<AnneidRecord> dbRecords = ANNEIDHelper.getANNEXWhales(limit);
        return JsonHelper.processANNEIDs(dbRecords);
    }
}
