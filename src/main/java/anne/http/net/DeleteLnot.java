/*
 * Deletes a stored record on behalf of a sender who proves identity with an encrypted message. The
 * request is first rate limited per remote address, then ProveIt checks the message against the
 * claimed sender. On success, the decrypted message is read as a signed long id and the record is
 * deleted inside a database context. The next proof id is then returned to the client.
 */
package anne.http.net;

import anne.ANNE;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.FloodDefense;
import anne.utils.JsonHelper;
import anne.utils.LnotHelper;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.servlet.http.HttpServletRequest;

public final class DeleteLnot extends APIServlet.JsonRequestHandler {

    private final static String CLAIMED_SENDER_NID = "claimed_sender_nid";
    private final static String ENCRYPTED_MSG = "encrypted_msg";

    /**
     * Request allowance and the block count after which it resets, both passed to FloodDefense.
     */
    private final static int MAX_REQ = 30;
    private final static int RESET_BLOCK_DELTA = 2;

    public DeleteLnot(){
        super(new APITag[] {APITag.A2A}, CLAIMED_SENDER_NID, ENCRYPTED_MSG);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Long        claimed_sender_nid = Conversions.getNid(req, CLAIMED_SENDER_NID, true);
        String      encrypted_msg      = ParameterParser.getString(req, ENCRYPTED_MSG, true);
        String remote_addr = req.getRemoteAddr();
        int height = ANNE.getBlockchain().getHeight();
        // The rate check runs before the proof, so even requests whose proof fails pass through it
        // first.
        Boolean ok = FloodDefense.addFloodDefense(remote_addr, "DeleteLnot", height, MAX_REQ, RESET_BLOCK_DELTA);
        if(!ok){
            return JsonHelper.makeFailResponse("too many requests");
        }

        ProveItReturn pir = ProveIt.deleteLNOT(encrypted_msg, claimed_sender_nid);
        // A next_proof_id of -1 marks a failed proof; any other value means the message was
        // accepted.
        if(pir.next_proof_id != -1){
            var txid = Conversions.getSignedLong(pir.com_msg_decrypted);
            Db.useDSLContext((ctx) -> {
                // The sender passed here comes from the proof result, not from the
                // claimed_sender_nid parameter.
                LnotHelper.deleteWithEnforce(ctx, txid, pir.sender_nid);
            });
            JsonObject jsonResp = new JsonObject();
            jsonResp.addProperty("next_proof_id", pir.next_proof_id);
            jsonResp.add("status", new JsonPrimitive("good"));
            return jsonResp;
        }
        return JsonHelper.makeFailResponse("something went wrong");
        
    }
}
