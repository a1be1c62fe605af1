/*
 * Takes a list of transaction ids and replies with those not found among the node's unconfirmed
 * transactions. The ids go out as unsigned strings under IDS_NOT_IN_MEMPOOL, with status "good".
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.Conversions;

import brs.Transaction;
import brs.TransactionProcessor;
import brs.http.APIServlet;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class GetTXIDSThatDontExistInMEMPOOOL extends APIServlet.JsonRequestHandler {

	private final TransactionProcessor transactionProcessor;

	public GetTXIDSThatDontExistInMEMPOOOL(TransactionProcessor transactionProcessor) {
		super(new APITag[] { APITag.HYPERGRAPH, APITag.TRANSACTIONS }, "txids");
		this.transactionProcessor = transactionProcessor;
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) {

		List<Long> txids = Conversions.getUnsignedLongListFromArrayString(req.getParameter("txids"));
		
		JsonArray transactionIds = new JsonArray();

		// Each mempool id that appears in the request list is removed from it, so what remains is
		// the answer. For request ids [5, 7] with 7 unconfirmed, the reply lists only 5.
		List<Transaction> unconfirmedTransactions = transactionProcessor.getAllUnconfirmedTransactions();
		for (Transaction transaction : unconfirmedTransactions) {
			Long txid = transaction.getId();
			if (txids.contains(txid)) {
				// txid is a Long, so this calls remove(Object) and drops one matching entry, not
				// an index. A request id given twice keeps its second copy.
				txids.remove(txid);
			}
		}
		
		for(int t=0;t<txids.size();t++) {
			Long txid2l = txids.get(t);
			String txid2 = Convert.toUnsignedLong(txid2l).toString();
			transactionIds.add(txid2);
		}
		
		JsonObject response = new JsonObject();

		response.addProperty("status", "good");
		response.add("IDS_NOT_IN_MEMPOOL", transactionIds);
		return response;
	}
}
