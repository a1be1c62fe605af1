/*
 * Answers a peer's neuron-audit page request, gated by approval: unless the auto-approve property
 * is on, the peer must hold approval for the sent audit id, or it gets only a wait flag while the
 * GUI, if present, is asked to show the request. A request carrying a missing-nid recap instead
 * resets the peer's audit id, starts a background repair of the reported nids and gets an empty
 * object. Otherwise it returns one page of neuron records from the given offset, optionally
 * resumed from a start height, with the next offset and our chain tip.
 */
package anne.peer;

import anne.ANNE;
import anne.ANNEGUI;
import anne.AnnePeerStream.NIDAUDIT;
import anne.Block;
import anne.BlockchainProcessorImpl;
import anne.db.tables.records.NaplexRecord;
import anne.props.Props;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import brs.Blockchain;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Serves pages of neuron ids to a peer running a neuron audit, once the audit is approved.
 */
final class GetNidAudit implements PeerServlet.PeerRequestHandler {
	
	private final Blockchain blockchain;

	/**
	 * Page size for both NIDAUDIT queries; the peer pages by sending back next_offset.
	 */
	private final int RECORDS = 12000;
	 
    GetNidAudit(final Blockchain blockchain) {
        this.blockchain = blockchain; 
    }

    @Override
    public JsonElement processRequest(JsonObject request, Peer peer) {

        JsonObject response = new JsonObject();
        
        JsonArray neurons = new JsonArray(); 
        
        // Kept as a nullable Integer so an absent id stays null, which fails the approval check
        // unless auto-approve is set.
        Integer neuron_audit_id = null; 
        if( request.get("neuron_audit_id")!= null){
	        neuron_audit_id = JSON.getAsInt(request.get("neuron_audit_id"));
        }
	        
        if (!ANNE.getPropertyService().getBoolean(Props.P2P_AUTO_APPROVE_NEURON_AUDITS) && (neuron_audit_id == null || !((PeerImpl)peer).hasAuditApproval(neuron_audit_id))) {
        	response.addProperty("neuron_audit_wait_approval", true); 
			if (ANNEGUI.getInstance() != null) {
				// The popup runs on its own thread so this request returns at once with the wait
				// flag; the peer has to ask again after approval.
				new Thread(() -> {
					ANNEGUI.getInstance().popupAuditRequest(peer);
			  }).start();
				System.gc();
			}
			return response; 
        }
		
		int offset = JSON.getAsInt(request.get("offset"));
		
	    if(request.get("audit_recap_we_are_missing")!= null){
		    ((PeerImpl)peer).resetNeuronAuditId(neuron_audit_id);

	        JsonArray trouble_nids = JSON.getAsJsonArray(request.get("audit_recap_we_are_missing"));
	        ArrayList<Long> trouble_nids_ = new ArrayList<Long>();
	        if (trouble_nids.size() > 0) {
	        	peer.printStreamSysMsg(CDEBUG.BLUE, "GetNidAudit", peer.getFrenlyOr(), "peer claims we have " + trouble_nids.size() + " missing nids");
	        	
	        	// A recap of 50 or more nids gets an empty reply and no repair; 49 is the largest
	        	// list acted on.
	        	if(!(trouble_nids.size() < 50)){
	        		return new JsonObject();
	        	}
	        	
		        for (int n = 0; n < trouble_nids.size(); n++) {
		             JsonObject je = (JsonObject) trouble_nids.get(n);
		             // Entries without a nid field are skipped rather than rejected.
		             if(je.get("nid") != null){
		                 Long nid = Conversions.getAsLongFromJSON(je, "nid");	                 
		                 trouble_nids_.add(nid);
		             }
		        }
	        	// The repair runs in the background, so the empty reply does not wait for it.
	        	new Thread(() -> {
	        		ANNE.getBlockchainProcessor().fixNids(peer, trouble_nids_);
			  }).start();
	        } else {
	        	peer.printStreamSysMsg(CDEBUG.BLUE, "GetNidAudit", peer.getFrenlyOr(), "peer claims we have no missing nids");
	        }
		    return new JsonObject();
		}

		int start_h = 0; 
		if(request.get("start_height")!= null) {
        	start_h = JSON.getAsInt(request.get("start_height"));
			peer.printStreamSysMsg(CDEBUG.BLUE, "GetNidAudit", peer.getFrenlyOr(), "start_height " + start_h);
		}
	     
		Collection<NaplexRecord> ids = null; 
		
		// A missing or zero start height selects the plain offset query; any other height uses the
		// resume query from that height.
		if( start_h == 0 ) {
		    ids = NIDAUDIT.getNidsAfter(offset, RECORDS);
		}else { 
			ids = NIDAUDIT.getNidsAfterResume(start_h, offset, RECORDS);
		}
	
	    peer.printStreamSysMsg(CDEBUG.BLUE, "GetNidAudit", peer.getFrenlyOr(), "returning " + ids.size() + " neurons at offset " + offset);
		    
		for (NaplexRecord id : ids) {
			JsonObject jo = new JsonObject();
			
	        String nid_str = Conversions.getUnsignedString(id.getNid());
	        // Records whose nid renders as zero or empty are left out of the page.
	        if (nid_str.equals("0") || nid_str.length() == 0) {
	        	continue;
	        }
	        
	        jo.addProperty("nid", nid_str); 
	        jo.addProperty("text", id.getAnblstr());
	        jo.addProperty("height", id.getHeight());
	        
	        neurons.add(jo); 
		}
			
		// Advances by every fetched record, skipped ones included, so offset 0 with 12000 rows
		// gives 24000 as the next offset whatever was dropped.
		response.addProperty("next_offset", (offset + ids.size()));
		response.add("neurons", neurons);
    	
		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
	    response.addProperty("annode_mode", BPI.getANNODEMODE());

		Block lastBlock = blockchain.getLastBlock();
    	response.addProperty("blockchainHeight", lastBlock.getHeight());
    	
    	response.addProperty("last_block_timestamp", lastBlock.getTimestamp());

        return response;
    	
    }

}
