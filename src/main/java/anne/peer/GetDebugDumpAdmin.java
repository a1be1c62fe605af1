/*
 * Builds an admin debug snapshot with the same bad-block, mode and chain-tip fields as the peer
 * debug dump, but without the requesting peer's details. It adds websocket status,
 * alternative-data diagnostics from the self peer and AltDataHandler, and the same trailing
 * sections from OPT_TRACK, Peers and the ledger-balance check.
 */
package anne.peer;

import anne.ANNE;
import anne.Block;
import anne.BlockchainProcessorImpl;
import anne.external_data.AltDataHandler;
import anne.external_data.AltdataWebsocket;
import anne.external_data.ChaindataWebsocket;

import brs.Blockchain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class GetDebugDumpAdmin implements PeerServlet.PeerRequestHandler {

    private final Blockchain blockchain;
	

    GetDebugDumpAdmin(Blockchain blockchain) {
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
		if (BPI.lastBadBlockReason!=null) {
			response.addProperty("last_bad_block_reason", BPI.lastBadBlockReason);	
		} else {
			response.addProperty("last_bad_block_reason", "");
		}

		response.addProperty("annode_mode", BPI.getANNODEMODE());

		Block lastBlock =blockchain.getLastBlock();
		
		response.addProperty("blockchainHeight", lastBlock.getHeight());
		response.addProperty("last_block_timestamp", lastBlock.getTimestamp());
		
		// Each websocket section always carries a status of on or off. Session counts, and for
		// chain data the processor's own socket details, are reported only when that feature flag
		// is set.
		if (BPI.bWEBSOCKETS_ON) {
			JsonObject wscd =new JsonObject();
			wscd.addProperty("status", "on");
			BPI.wsSocketsDebug(wscd);
			wscd.addProperty("ad_sessions", ChaindataWebsocket.getSessionCnt());
			response.add("websockets_chaindata",wscd);
		} else {
			JsonObject wscd =new JsonObject();
			wscd.addProperty("status", "off");
			response.add("websockets_chaindata",wscd);
		}
		if (BPI.bALTDATA_WEBSOCKET_ON) {
			JsonObject wsad =new JsonObject();
			wsad.addProperty("status", "on");
			wsad.addProperty("ad_sessions", AltdataWebsocket.getSessionCnt());
			response.add("websockets_altdata",wsad);
		} else {
			JsonObject wsad =new JsonObject();
			wsad.addProperty("status", "off");
			response.add("websockets_altdata",wsad);
		}
		// The self peer may be null, and then the aldDataDebug section is left out.
		Peer self_peer = Peers.getSelfPeer();
		if (self_peer!=null) {
			response.add("aldDataDebug", ((PeerImpl)self_peer).ADM.getDebugJO());
		}
		
		// AltDataHandler may return null, and the section is then omitted rather than written as
		// JSON null.
		JsonObject ADH_JO = AltDataHandler.getDebugJO();
		if (ADH_JO!=null) {
			response.add("AltDataHandler", ADH_JO);
		}
		
		
		
		// These calls append to the response in place, and Gson keeps insertion order, so their
		// order sets the key order in the output.
		BPI.OPT_TRACK.addVarsToJSON(response);
		BPI.OPT_TRACK.getRelonNeuronDetails(response);
		Peers.addGGReconToJSON(response);
		BPI.checkLedgerBalanceStateJO(response);

		return response;
    }
}
