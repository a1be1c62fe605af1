/*
 * Handles a peer's push of a share-miner nonce submission and answers with a JSON object whose
 * "accepted" flag reports the outcome. The request passes a fixed chain of checks, each of which
 * returns a "soft_error" response at the first failure: mempool enabled, node able to accept new
 * blocks, miner not redlisted, height recent enough, public key matching the miner id, submitting
 * annode present and not redlisted, and signature present. Only then is the nonce handed to the
 * blockchain processor's generator, which decides acceptance. On acceptance the peer's last known
 * height and block are updated when the request carries a last block id.
 */
package anne.peer;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.GeneratorStateWithMsg;
import anne.utils.Conversions;

import brs.Account;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PushShareMinerSubmission implements PeerServlet.PeerRequestHandler {
    private static final Logger logger = LoggerFactory.getLogger(ProcessBlock.class);

    @Override
    public JsonElement processRequest(JsonObject request, Peer peer) {
        logger.trace("(ProcessBlock.processRequest) RECEIVING PEER BLOCK FROM peer apa:" + peer.getAnnouncedAddress() + " pa:" + peer.getPeerAddress());
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        // The cast assumes every Peer reaching this handler is a PeerImpl; any other
        // implementation throws ClassCastException here.
        PeerImpl pi = (PeerImpl)peer;

        if (!Peers.getSelfPeer().bMEMPOOL_ON) {
            JsonObject response = new JsonObject();
            response.addProperty("accepted", Boolean.valueOf(false));
            response.addProperty("soft_error", "mempool is off.");
            response.addProperty("mempool_off", "1");
            return response;
        } 
        
        if (!BPI.canAcceptNewBlocks()) {
            JsonObject response = new JsonObject();
            response.addProperty("accepted", Boolean.valueOf(false));
            response.addProperty("soft_error", "annode is not in LIVE mode.");
            return response;
        } 
        
        long shared_miner_nid = Conversions.getSignedLong(JSON.getAsString(request.get("shared_miner_nid")));
        if (BPI.isRedlistedNid(shared_miner_nid)) {
            JsonObject response = new JsonObject();
            response.addProperty("soft_error", "share miner " + JSON.getAsString(request.get("shared_miner_nid")) + " is REDLISTED");
            response.addProperty("accepted", Boolean.valueOf(false));
            return response;
        } 
        
        int sm_blockchainHeight = JSON.getAsInt(request.get("sm_blockchainHeight"));
        // Only used after acceptance to record the peer's position one block below the submission
        // height, e.g. a submission at 500 records the peer at 499.
        int blockchainHeight = sm_blockchainHeight - 1;

        // Submissions more than one block below the sync cache height are rejected: with a cache
        // height of 1000, height 998 fails (998 < 999) while 999 passes.
        if (sm_blockchainHeight < BPI.getLastSyncCacheHeight() - 1) {
            JsonObject response = new JsonObject();
            response.addProperty("accepted", Boolean.valueOf(false));
            response.addProperty("soft_error", "too old");
            response.addProperty("haveIt", Boolean.valueOf(true));
            return response;
        } 

        long nonce = JSON.getAsLong(request.get("nonce"));
        int solution_seconds = JSON.getAsInt(request.get("solution_seconds"));

        byte[] public_key = Convert.parseHexString(JSON.getAsString(request.get("public_key")));
        // A null id or one that differs from shared_miner_nid rejects the request, so the key must
        // derive exactly the claimed miner account.
        Long acctId = Account.getId(public_key);
        if (acctId == null || !acctId.equals(shared_miner_nid)) {
            JsonObject response = new JsonObject();
            response.addProperty("soft_error", "pub key does not match account id");
            response.addProperty("accepted", Boolean.valueOf(false));
            return response;
        } 

        Long submitting_annode = null;
        if (request.get("submitting_annode") == null) {
            JsonObject response = new JsonObject();
            response.addProperty("accepted", Boolean.valueOf(false));
            response.addProperty("soft_error", "submitting_annode must be supplied");
            return response;
        } 
        
        submitting_annode = Conversions.getAsLongFromJSON(request, "submitting_annode");
        if (BPI.isRedlistedNid(submitting_annode)) {
            JsonObject response = new JsonObject();
            response.addProperty("soft_error", "submitting annode is REDLISTED");
            response.addProperty("accepted", Boolean.valueOf(false));
            return response;
        } 
        
        String sigHex = null;
        if (request.get("sig_hex") == null) {
            JsonObject response = new JsonObject();
            response.addProperty("accepted", Boolean.valueOf(false));
            response.addProperty("soft_error", "sig_hex must be supplied");
            return response;
        } 
        
        sigHex = JSON.getAsString(request.get("sig_hex"));

        // These two values are stored on the peer before the generator judges the nonce, so they
        // are updated even when the submission is later rejected.
        int lastSSOnList = JSON.getAsInt(request.get("lastSSOnList"));
        int ssCnt = JSON.getAsInt(request.get("ssCnt"));
        pi.setLastSS(lastSSOnList);
        pi.setCnt(ssCnt);

        JsonArray smYDNA = null;
        if (request.get("smYDNA") != null)
            smYDNA = JSON.getAsJsonArray(request.get("smYDNA")); 

        // A null result is taken as rejection and any non-null result as acceptance; the returned
        // object is not otherwise read here.
        GeneratorStateWithMsg gswm = BPI.generator.addShareNonceFromPeer(peer, submitting_annode, nonce, public_key, sigHex, solution_seconds, sm_blockchainHeight, smYDNA);
        if (gswm != null) {
            logger.trace("(PushShareMinerSubmissions.processRequest) share mine submission accepted");
            // last_block_id is optional; without it the peer's known height and block stay
            // unchanged.
            if (request.get("last_block_id") != null) {
                Long last_block_id = Conversions.getAsLongFromJSON(request, "last_block_id");

                peer.setLastKnownHeightAndBlock(blockchainHeight, last_block_id);
            } 

            JsonObject response = new JsonObject();
            response.addProperty("accepted", Boolean.valueOf(true));
            response.addProperty("haveIt", Boolean.valueOf(true));
            return response;
        } 
        logger.trace("(PushShareMinerSubmissions.processRequest) share mine submission rejected");
        JsonObject response = new JsonObject();
        response.addProperty("accepted", Boolean.valueOf(false));
        response.addProperty("soft_error", "problem with share nonce submission");
        return response;
    }
}
