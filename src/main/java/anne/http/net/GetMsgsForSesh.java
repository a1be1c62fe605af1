/*
 * Returns the messages of one chat session for a sender who proves identity with an encrypted
 * message. The handler first parses min_msg_id and passes the per-address rate limit. ProveIt then
 * checks the message for the claimed sender. Messages are read only if sesh_id is among that
 * sender's own sessions, starting from min_msg_id, and are returned with the proof result's ss
 * value and next proof id.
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

public final class GetMsgsForSesh extends APIServlet.JsonRequestHandler {

    private final static String CLAIMED_SENDER_NID = "claimed_sender_nid";
    private final static String ENCRYPTED_MSG = "encrypted_msg";
    private final static String SESH_ID_PARAMETER = "sesh_id";
    private static final String MIN_MSG_ID_PARAMETER = "min_msg_id";
    private final static int MAX_REQ = 30;
    private final static int RESET_BLOCK_DELTA = 2;

    public GetMsgsForSesh(){
        super(new APITag[] {APITag.A2A}, CLAIMED_SENDER_NID, ENCRYPTED_MSG, SESH_ID_PARAMETER, MIN_MSG_ID_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Long        claimed_sender_nid = Conversions.getNid(req, CLAIMED_SENDER_NID, true);
        String      encrypted_msg      = ParameterParser.getString(req, ENCRYPTED_MSG, true);
        // The session id goes through the same nid conversion as the sender id.
        Long sesh_id              = Conversions.getNid(req, "sesh_id", true);
        Integer min_msg_id;
        try {
            // A missing or non-numeric min_msg_id returns an error before the rate limit is
            // applied.
            min_msg_id = Integer.valueOf(req.getParameter("min_msg_id"));
        } catch (NumberFormatException e) {
            return JsonHelper.processAChatMsgs(null, "", 0L, -1, "incorrect min_msg_id", ANNE.getBlockchain().getHeight());
        }

        String remote_addr = req.getRemoteAddr();
        int height = ANNE.getBlockchain().getHeight();
        Boolean ok = FloodDefense.addFloodDefense(remote_addr, "SendMsgForSesh", height, MAX_REQ, RESET_BLOCK_DELTA);
        if(!ok){
            return JsonHelper.processAChatMsgs(null, "", 0L, -1, "too many requests", height);
        }

        ProveItReturn pir = ProveIt.chatComMsg(encrypted_msg, claimed_sender_nid);
        if(pir.next_proof_id != -1){
            // Membership in the sender's session list gates access; for a session the sender is
            // not part of, msgs stays null while the proof still succeeds.
            Collection<AchatMsgRecord> msgs = ACHATHelper.getSessionIds(claimed_sender_nid).contains(sesh_id) ? ACHATHelper.getMsgs(sesh_id, min_msg_id) : null;
            return JsonHelper.processAChatMsgs(msgs, pir.ss, claimed_sender_nid, pir.next_proof_id, "", height);
        }
        // A failed proof gets an empty reply with sender 0 and proof id -1.
        return JsonHelper.processAChatMsgs(null, "", 0L, -1, "", height);

        
    }
}
