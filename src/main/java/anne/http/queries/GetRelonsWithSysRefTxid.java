/*
 * Finds relons by system reference txid through lookupRelonBySysRefTxid_narr and returns them as a
 * JSON array; the id arrives in the required "txid" parameter.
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

public final class GetRelonsWithSysRefTxid extends APIServlet.JsonRequestHandler {

	public GetRelonsWithSysRefTxid() {
		super(new APITag[] {APITag.HYPERGRAPH}, "txid");
	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
		Long txid = Conversions.getNid(req, "txid", true);
		
		
		// The value from "txid" is matched as the sys-ref id, not as a relon's own transaction id.
		Collection<NarrRecord> dbRecords = DBHelper.lookupRelonBySysRefTxid_narr(txid);
		return JsonHelper.processRelons(dbRecords);
	}
	
}
