/*
 * Returns up to 100 top ANNEID records together with the naplex rows of the same nids, under the
 * "anneids" and "naplex" keys.
 */
package anne.http.queries;

import anne.db.tables.Naplex;
import anne.db.tables.records.AnneidRecord;
import anne.db.tables.records.NaplexRecord;
import anne.http.APITag;
import anne.utils.ANNEIDHelper;
import anne.utils.JsonHelper;

import brs.db.sql.Db;
import brs.http.APIServlet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetANNEXWhalesNaplex extends APIServlet.JsonRequestHandler {

	public static String LIMIT_PARAMETER = "limit";
	
    public GetANNEXWhalesNaplex() {
        super(new APITag[]{APITag.HYPERGRAPH}, LIMIT_PARAMETER); 
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
    	// Same 100-record cap as GetANNEXWhales.
    	int limit = Math.min(100, Integer.valueOf(req.getParameter(LIMIT_PARAMETER)) );
    	
        Collection<AnneidRecord> dbRecords = ANNEIDHelper.getANNEXWhales(limit);
        JsonElement jeids = JsonHelper.processANNEIDs(dbRecords);
        
        JsonObject ret = new JsonObject();
        ret.add("anneids", jeids);
        
        // Removes duplicate nids while keeping first-seen order, so records A, B, A give [A, B]
        // for the IN list.
        ArrayList<Long> nids = new ArrayList<>();
        for (AnneidRecord ar: dbRecords) {
        	Long nid = ar.getNid();
        	if (nids.indexOf(nid) == -1)
        		nids.add(nid);
        }
        
        // One query fetches naplex rows for all collected nids; a nid with no naplex row simply
        // adds nothing.
        Collection<NaplexRecord> nprs = Db.useDSLContext(ctx -> {
    		return ctx.selectFrom(Naplex.NAPLEX)
    				.where(Naplex.NAPLEX.NID.in(nids))
    				.fetch(); 
    	});
        
        JsonElement naplex_element = JsonHelper.processNAPLEXes(nprs);
        ret.add("naplex",  naplex_element);
        
        return ret;
    }
}
