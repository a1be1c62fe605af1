/*
 * Answers a peer's live top-block poll. Outside sync recovery, if the peer's last block id checks
 * as valid on our chain, our top is compared against its candidate ids; if not, and the peer is
 * exactly one block below us, our previous block may be returned. Our tip is then always added.
 * From the peer's last known common block, it either queues a common-block lookup or, while our
 * last block is recent and the peer is behind, adds a sync or sync-recovery signal. Last, it
 * answers a clock-time audit and passes a neuron-audit answer to the GUI.
 */
package anne.peer;

import anne.ANNE;
import anne.ANNEGUI;
import anne.Block;
import anne.BlockchainProcessorImpl;
import anne.utils.Conversions;

import brs.Blockchain;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

final class GetTopLIVE implements PeerServlet.PeerRequestHandler {

	private final Blockchain blockchain;

	GetTopLIVE(final Blockchain blockchain) {
		this.blockchain = blockchain;
	}

	@Override
	public JsonElement processRequest(JsonObject request, Peer peer) {

		JsonObject response = new JsonObject();

		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();

		int their_height = JSON.getAsInt(request.get("blockchainHeight"));

		if (BPI.isSyncRecovery()) {
			response.addProperty("debug_helper", "this annode is in sync recovery.");
		} else {

			Long last_block_id = Conversions.getAsLongFromJSON(request, "last_block_id");

			// Passes their height plus one with their last block id to the chain check.
			if (BPI.getLBC().validChain(their_height + 1, last_block_id)) { // check if chains match up to their height
				JsonArray theirCandidates = request.getAsJsonArray("candidates");
				ArrayList<Long> their_candidates = new ArrayList<Long>();
				// Each candidate must be a JSON object with a blockId field.
				for (int c = 0; c < theirCandidates.size(); c++) {
					JsonObject nidobj = theirCandidates.get(c).getAsJsonObject();
					Long blockid = Conversions.getAsLongFromJSON(nidobj, "blockId");
					their_candidates.add(blockid);
				}
				BPI.getLBC().getOurTop(response, their_candidates);

			} else {
				// Only a peer exactly one below our height goes on, e.g. ours 100 and theirs 99.
				if (their_height != (BPI.getLastHeight() - 1)) {
					response.addProperty("debug_helper", "this annode has a different top block and thus the peer annode has no valid candidates.");
				} else {
					// peer is one block behind: hand it our previous block
					if ((peer.getLastKnownCommonHeight() == their_height) && (peer.getAnnodeMode() ==1 && BPI.secsSinceLastBlock() < 10)) {
						BPI.getLBC().getOurPrev(response);
					}

				}
			}
		}

		Block lastBlock = blockchain.getLastBlock();
		
		response.addProperty("blockchainHeight", lastBlock.getHeight());
		response.addProperty("last_block_timestamp", lastBlock.getTimestamp());
		response.addProperty("last_block_id", Conversions.getUnsignedString(lastBlock.getId()));
		response.addProperty("annode_mode", BPI.getANNODEMODE());

		long common_block_id = peer.getLastKnownCommonID();
		
		int our_last_h = lastBlock.getHeight();
		int sslast = BPI.secsSinceLastBlock();
		
		// A zero common id means no common block is known yet, so a lookup is queued and no signal
		// is sent.
		if (common_block_id == 0) {
			peer.addToDo(PeerImpl.TODOS.GET_COMMON);
		} else {
			
			// Signals are sent only while our last block is under 240 seconds old and the peer
			// reports a lower height.
			if (sslast < 240) {

				if (their_height < our_last_h) {
				    
					Long last_block_id = Conversions.getAsLongFromJSON(request, "last_block_id");
					Block theirLastBlock = blockchain.getBlock(last_block_id);

					if (theirLastBlock != null) {
						// When their last block is on our chain and differs from the stored common
						// id, it becomes the new common point and its height replaces the reported
						// one.
						if (peer.getLastKnownCommonID().longValue() != last_block_id.longValue()) {
							peer.setLastKnownCommonIDandHeight(last_block_id, theirLastBlock.getHeight(), "getTopLive extract", false);
							their_height = theirLastBlock.getHeight();
						}
					}
					
					if (peer.getLastKnownCommonHeight() != their_height && their_height != 0) {
						
						int common_h = peer.getLastKnownCommonHeight();
						int diff = Math.abs(peer.commonHeightDiff());

						// Recovery needs a common-height gap of 3 to 136, at most 137 blocks from
						// common to our top and a peer behind us; e.g. our 500 and common 450 give
						// 50.
						if (diff < 137 && diff > 2 && (our_last_h - common_h) <= 137 && peer.getLastKnownHeight() < our_last_h) {
							
							response.addProperty("syncrecovery_signal", common_h);
						}
						
					} else {
						
						int common_h = peer.getLastKnownCommonHeight();
						// E.g. our 100 and common 99 give 1, and our previous block is added as
						// well.
						int blocks_behind = (lastBlock.getHeight() - common_h);
						response.addProperty("sync_signal", blocks_behind);
						
						if (blocks_behind == 1) {
							BPI.getLBC().getOurPrev(response);  
						}
					}
				} 
			} 
		}
		
        if(request.get("clocktime_audit_request_id") != null){
            String ct_audit_req_id = JSON.getAsString( request.get("clocktime_audit_request_id") );
			((PeerImpl)peer).provideAnswerForClockTimeAuditFromOther(response, ct_audit_req_id);
		}
        
        if( request.get("neuron_audit_wait_answer") != null) {
        
        	// Without a GUI the neuron-audit answer is ignored.
        	if (ANNEGUI.getInstance() != null) {

        		String answer = JSON.getAsString(request.get("neuron_audit_wait_answer"));
        		Integer neuron_audit_id = JSON.getAsInt(request.get("neuron_audit_id"));

        		ANNEGUI.getInstance().handleNeuronAuditAnswer(peer, answer, neuron_audit_id);
        	}
        }

        return response;
	}
}
