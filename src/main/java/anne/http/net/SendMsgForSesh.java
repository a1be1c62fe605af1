/*
 * Accepts an encrypted chat message for a session and answers with the session's messages starting
 * from min_msg_id. The steps run in this order: parse parameters, check the flood limit per remote
 * address, check the proof via ProveIt.chatComMsg, check session membership, then save and fetch.
 * Each earlier failure returns through JsonHelper.processAChatMsgs with no messages.
 */
package anne.http.net;

import anne.ANNE;
import anne.db.tables.records.AchatMsgRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.FloodDefense;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class SendMsgForSesh extends APIServlet.JsonRequestHandler {

    private final static String CLAIMED_SENDER_NID = "claimed_sender_nid";
    private final static String ENCRYPTED_MSG = "encrypted_msg";
    private final static String SESH_ID_PARAMETER = "sesh_id";
    private final static String MIN_MSG_ID_PARAMETER = "min_msg_id";

    // flood defense limits
    private final static int MAX_REQ = 30;
    private final static int RESET_BLOCK_DELTA = 2;

    public SendMsgForSesh() {
        super(new APITag[]{APITag.A2A}, CLAIMED_SENDER_NID, ENCRYPTED_MSG,
                SESH_ID_PARAMETER, MIN_MSG_ID_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        Long claimed_sender_nid = Conversions.getNid(req, CLAIMED_SENDER_NID, true);
        String encrypted_msg = ParameterParser.getString(req, ENCRYPTED_MSG, true);
        Long sesh_id = Conversions.getNid(req, SESH_ID_PARAMETER, true);
        Integer min_msg_id;
        try {
            // A missing min_msg_id gives null, and Integer.valueOf(null) also throws
            // NumberFormatException, so an absent value and a non-numeric one both get "incorrect
            // min_msg_id".
            min_msg_id = Integer.valueOf(req.getParameter(MIN_MSG_ID_PARAMETER));
        } catch (NumberFormatException e) {
            return JsonHelper.processAChatMsgs(null, "", 0L, -1, "incorrect " + MIN_MSG_ID_PARAMETER, ANNE.getBlockchain().getHeight());
        }

        String remote_addr = req.getRemoteAddr();

        int height2 = ANNE.getBlockchain().getHeight();
        // The limit is keyed by the caller's remote address and is handed the current block height
        // along with MAX_REQ and RESET_BLOCK_DELTA.
        Boolean ok = FloodDefense.addFloodDefense(remote_addr, "GetMsgsForSesh", height2, MAX_REQ, RESET_BLOCK_DELTA);

        if (!ok) {
            return JsonHelper.processAChatMsgs(null, "", 0L, -1, "too many requests", height2);
        }

        ProveItReturn pir = ProveIt.chatComMsg(encrypted_msg, claimed_sender_nid);
        // A failed proof answers with -1, no secret and no messages, and with no detail about the
        // reason.
        if (pir.next_proof_id == -1) {
            return JsonHelper.processAChatMsgs(null, "", 0L, -1, "", height2);
        }
        // By this point the proof id has already been consumed, so the reply carries the new
        // next_proof_id even though nothing is saved for a session the sender is not in.
        if (!ACHATHelper.getSessionIds(claimed_sender_nid).contains(sesh_id)) {
            return JsonHelper.processAChatMsgs(null, pir.ss, claimed_sender_nid, pir.next_proof_id, "", height2);
        }

        // The message is saved before the fetch, so the returned list can already include it.
        ACHATHelper.saveMsg(pir.ss, sesh_id, claimed_sender_nid, pir.com_msg_decrypted);

        Collection<AchatMsgRecord> msgs = ACHATHelper.getMsgs(sesh_id, min_msg_id);
        return JsonHelper.processAChatMsgs(msgs, pir.ss, claimed_sender_nid, pir.next_proof_id, "", height2);

    }
}
