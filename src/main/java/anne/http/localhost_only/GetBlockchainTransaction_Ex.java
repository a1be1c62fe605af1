/*
 * Returns as JSON the transactions that blockchain.getTransactions_Ex finds for a nid and height,
 * followed by the node's unconfirmed transactions that have that nid as sender or recipient. Both
 * parameters are read from the request. Confirmed entries are rendered against the current chain
 * height, while unconfirmed ones use the unconfirmed renderer. All of them land in one
 * "transactionIds" array.
 */
package anne.http.localhost_only;

import anne.http.APITag;
import anne.utils.Conversions;

import brs.Blockchain;
import brs.Transaction;
import brs.TransactionProcessor;
import brs.http.APIServlet;
import brs.http.JSONData;
import brs.http.JSONResponses;
import brs.http.ParameterException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class GetBlockchainTransaction_Ex extends APIServlet.JsonRequestHandler {

    private final TransactionProcessor transactionProcessor;
    private final Blockchain blockchain;

    /**
     * Both collaborators are kept for each request: the blockchain serves confirmed lookups and
     * the current height, and the processor supplies the unconfirmed pool.
     */
    public GetBlockchainTransaction_Ex(TransactionProcessor transactionProcessor, Blockchain blockchain) {
        super(new APITag[] {APITag.LOCALHOST_ONLY, APITag.TRANSACTIONS}, "nid", "height");
        this.transactionProcessor = transactionProcessor;
        this.blockchain = blockchain;
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Long nid =  Conversions.getNid(req, "nid", true);
        String heightValue = req.getParameter("height");
        if (heightValue == null) {
            throw new ParameterException(JSONResponses.missing("height"));
        }
        // Integer.valueOf throws NumberFormatException for a non-numeric height such as "abc", and
        // this method does not catch it.
        Integer height = Integer.valueOf(heightValue);
        JsonArray txs = new JsonArray();
        for (Transaction tx : blockchain.getTransactions_Ex(nid, height)) {
            JsonObject jotx = JSONData.transaction(tx, blockchain.getHeight());
            txs.add(jotx);
        }

        // also include unconfirmed transactions sent or received by the nid
        List<Transaction> unconfirmedTransactions = transactionProcessor.getAllUnconfirmedTransactions();
        for (Transaction tx : unconfirmedTransactions) {
         if (nid != tx.getSenderId() && nid != tx.getRecipientId()) {
             continue;
         }
            txs.add(JSONData.unconfirmedTransaction(tx));
        }

        JsonObject resp = new JsonObject();
        resp.add("transactionIds", txs);
        return resp;
    }

}
