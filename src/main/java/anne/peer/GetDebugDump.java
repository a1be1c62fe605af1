/*
 * Answers a peer's debug request with a JSON snapshot of this node's state. The snapshot covers
 * rejected block ids and the last rejection reason, the node mode, the chain tip's height and
 * timestamp, and what the requesting peer's PeerImpl record holds. The blockchain processor's
 * OPT_TRACK helper, Peers and the ledger-balance check then append further sections, each writing
 * into the same response object.
 */
package anne.peer;

import anne.ANNE;
import anne.Block;
import anne.BlockchainProcessorImpl;

import brs.Blockchain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class GetDebugDump implements PeerServlet.PeerRequestHandler {

    private final Blockchain blockchain;
	

    GetDebugDump(Blockchain blockchain) {
        this.blockchain = blockchain;

    }

    @Override
    public JsonElement processRequest(JsonObject request, Peer peer) {
		JsonObject response =new JsonObject();
		
		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		
		
		
		JsonArray bbs =new JsonArray();
		for (Long bb:BPI.bad_blocks ) {
			bbs.add(bb);
		}
		
		response.add("bad_blocks", bbs);
		// The reason key is always present, and it holds an empty string when no reason was
		// recorded.
		if (BPI.lastBadBlockReason!=null) {
			response.addProperty("last_bad_block_reason", BPI.lastBadBlockReason);	
		} else {
			response.addProperty("last_bad_block_reason", "");
		}

		
		response.addProperty("annode_mode", BPI.getANNODEMODE());

		Block lastBlock =blockchain.getLastBlock();
		
		response.addProperty("blockchainHeight", lastBlock.getHeight());
		response.addProperty("last_block_timestamp", lastBlock.getTimestamp());
		
		// The handler relies on the peer passed in being a PeerImpl, and any other Peer type
		// throws ClassCastException here.
		PeerImpl peerimpl = (PeerImpl)peer;
		response.addProperty("their_view_of_our_commonheight", peerimpl.getLastKnownCommonHeight());
		response.addProperty("their_view_of_our_real_pubkey",peerimpl.getRealPubKeyInRAM());
		response.addProperty("their_view_of_our_claimed_pubkey",peerimpl.getClaimedPubKeyInRAM());
		response.addProperty("their_bTriedToGetPubKey_of_us",peerimpl.bTriedToGetPubKey);
		// Address sections are added only when the peer record holds them, so these keys may be
		// absent from the reply.
		if (peerimpl.announcedIPA!=null) {
			response.add("their_view_of_our_announcedIP",peerimpl.announcedIPA.getDebugJO());
		}
		if (peerimpl.activeIPA!=null) {
			response.add("their_view_of_our_activeIP",peerimpl.activeIPA.getDebugJO());
		}
		
		
		
		

		JsonObject challenges = new JsonObject();
		peerimpl.getAltIpsDumpForDebugRequest(challenges);
		
		
		
		BPI.OPT_TRACK.addVarsToJSON(response);
		BPI.OPT_TRACK.getRelonNeuronDetails(response);
		Peers.addGGReconToJSON(response);
		BPI.checkLedgerBalanceStateJO(response);

		return response;
    }
}
