/*
 * Looks up a transaction by id in the blockchain and returns its full hash. When found, the reply
 * is status good with result.full_hash. When not found, it is status bad with an empty full_hash,
 * so both replies have the same shape.
 */
package anne.http.queries;

import anne.ANNE;
import anne.http.APITag;
import anne.utils.Conversions;

import brs.Transaction;
import brs.http.APIServlet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.servlet.http.HttpServletRequest;

public final class bc_getTxFullHash extends APIServlet.JsonRequestHandler {

    public bc_getTxFullHash() {
        super(new APITag[] {APITag.MESSAGES}, "txid");
    }

    @Override
    protected
    JsonElement processRequest(HttpServletRequest req) {

        // txid is read as a signed long, the form the blockchain lookup takes.
        Long txid = Conversions.getSignedLong(req.getParameter("txid"));

        Transaction tx = ANNE.getBlockchain().getTransaction(txid);
        if(tx!=null){

            JsonObject jsonResp = new JsonObject();
            JsonObject jObj = new JsonObject();

            jObj.addProperty("full_hash", tx.getFullHash());

            jsonResp.add("status", new JsonPrimitive("good"));


            jsonResp.add("result", jObj);

            return jsonResp;
        }

        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();

        // An empty string rather than a missing field keeps result.full_hash present for callers
        // that read it without checking status.
        jObj.addProperty("full_hash", "");

        jsonResp.add("status", new JsonPrimitive("bad"));


        jsonResp.add("result", jObj);

        return jsonResp;


    }

}
