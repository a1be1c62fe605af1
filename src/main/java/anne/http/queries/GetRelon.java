/*
 * Looks up a single relon by its transaction id and returns the first match as JSON tagged
 * "getRelon". It tries the narr table first, then payment relons, then awareness relons. If none
 * of the three knows the id, the reply is a bare success response with no record.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.AwarenessRelons;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;
import anne.utils.PaymentRelons;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetRelon extends APIServlet.JsonRequestHandler {

	public GetRelon() {
		super(new APITag[] {APITag.HYPERGRAPH}, "txid");
	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
		Long txid = Conversions.getNid(req, "txid", true);
		
		
		NarrRecord dbRecord = DBHelper.lookupRelonByTXID_narr(txid);
		if (dbRecord!=null) {
			return JsonHelper.processRelon(dbRecord, "getRelon");
		}
		//maybe its a payment relon...
		dbRecord = PaymentRelons.getPaymentRelon(txid);
		if (dbRecord!=null) {
			return JsonHelper.processRelon(dbRecord, "getRelon");
		}
		//maybe its an awareness relon...
		dbRecord = AwarenessRelons.getAwarenessRelon(txid);
		if (dbRecord!=null) {
			return JsonHelper.processRelon(dbRecord, "getRelon");
		}
		
		return JsonHelper.makeSuccessResponse();
}
	
}
