/*
 * Returns the chat sessions of a sender after rate limiting and a proof of identity. The height
 * parameter is parsed first, and the caller's address is checked against FloodDefense at the
 * current chain height. ProveIt then validates the encrypted message for the claimed sender. Only
 * after that are the sender's session ids looked up and their overview records read as of the
 * requested height.
 */
package anne.http.net;

import anne.ANNE;
import anne.db.tables.records.AchatOverviewRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.FloodDefense;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class GetAChatSessions extends APIServlet.JsonRequestHandler {

    private final static String CLAIMED_SENDER_NID = "claimed_sender_nid";
    private final static String ENCRYPTED_MSG = "encrypted_msg";
    private static final String HEIGHT_PARAMETER = "height";
    private final static int MAX_REQ = 40;
    private final static int RESET_BLOCK_DELTA = 1;

    public GetAChatSessions(){
        super(new APITag[] {APITag.A2A}, CLAIMED_SENDER_NID, ENCRYPTED_MSG, HEIGHT_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        Long        claimed_sender_nid = Conversions.getNid(req, CLAIMED_SENDER_NID, true);
        String      encrypted_msg      = ParameterParser.getString(req, ENCRYPTED_MSG, true);
        Integer height;
        try {
            // A missing or non-numeric height throws NumberFormatException and returns before the
            // flood check is reached.
            height = Integer.valueOf(req.getParameter(HEIGHT_PARAMETER));
        } catch (NumberFormatException e) {
            return JsonHelper.processAChatSessions(null, -1, "invalid height", ANNE.getBlockchain().getHeight());
        }

        String remote_addr = req.getRemoteAddr();
        // The chain's own height drives rate limiting and is echoed in the reply, while the
        // client's height only selects the sessions.
        int height2 = ANNE.getBlockchain().getHeight();
        Boolean ok = FloodDefense.addFloodDefense(remote_addr, "GetAChatSessions", height2, MAX_REQ, RESET_BLOCK_DELTA);
        if(!ok){
            return JsonHelper.processAChatSessions(null, -1, "too many requests", height2);
        }

        ProveItReturn pir = ProveIt.chatComMsg(encrypted_msg, claimed_sender_nid);
        if(pir.next_proof_id != -1){
            List<Long> session_ids = ACHATHelper.getSessionIds(claimed_sender_nid);
            Collection<AchatOverviewRecord> sessions = ACHATHelper.getSessions(session_ids, height);
            return JsonHelper.processAChatSessions(sessions, pir.next_proof_id, "", height2);
        }
        // A failed proof returns no sessions, -1 as proof id and an empty message.
        return JsonHelper.processAChatSessions(null, -1, "", height2);

        
    }
}
