/*
 * Returns, as a JSON array built by processRelons, every relon whose system reference txid equals
 * the required "sys_ref_txid" parameter.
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

public final class GetRelonsWithSysRefTXID extends APIServlet.JsonRequestHandler {

	public GetRelonsWithSysRefTXID() {
		super(new APITag[] { APITag.HYPERGRAPH }, "sys_ref_txid");
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
		Long sys_ref_txid = Conversions.getNid(req, "sys_ref_txid", true);
		
		// This handler reads the parameter named "sys_ref_txid" and queries through
		// getRelonsWithSYSREFTXID, while the sibling handler reads "txid" and uses another lookup.
		Collection<NarrRecord> dbRecords = DBHelper.getRelonsWithSYSREFTXID(sys_ref_txid);
		return JsonHelper.processRelons(dbRecords);
	}
}
