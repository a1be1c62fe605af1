/*
 * Handles a peer's getInfo handshake by recording the peer's network, version, platform,
 * capability flags and node mode on its PeerImpl. It then answers with this node's peer info plus
 * its current mode, height and last block id. A peer reporting a different network name gets an
 * error reply and is blacklisted before any of its other fields are stored. Optional audit fields
 * in the request trigger clock-time and neuron audit handling that may add to the reply.
 */
package anne.peer;

import anne.ANNE;
import anne.ANNEGUI;
import anne.BlockchainProcessorImpl;
import anne.net.NetworkParametersAnneBase;
import anne.props.Props;

import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class GetInfo implements PeerServlet.PeerRequestHandler {


    @Override
    public JsonElement processRequest(JsonObject request, Peer peer) {
        PeerImpl peerImpl = (PeerImpl)peer;

        // Missing application, version and platform values are recorded as "?", so the setters
        // never receive null, and the stored values are trimmed.
        String application = JSON.getAsString(request.get("application"));
        if (application == null) {
            application = "?";
        }
        peerImpl.setNetwork(application.trim());
        // On a wrong network the reply still carries our info, mode and height. The peer's
        // version, platform and flags are not stored because the method returns here.
        if (!ANNE.getPropertyService().getString(Props.NETWORK_NAME).equals(application)) {
	    BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
	    JsonObject jObj = (JsonObject)JSON.cloneJson(Peers.myPeerInfoResponse);
	    jObj.addProperty("annode_mode", BPI.getANNODEMODE());
	    jObj.addProperty("blockchainHeight", BPI.getLastHeight());	    
	    jObj.addProperty("error", "wrong network");
	    NetworkParametersAnneBase.getInstance().scatLog(" "+peerImpl.getAnnouncedAddress()+" is on the <<WRONG>> network(theirs: :"+application+") our network:"+ANNE.getPropertyService().getString(Props.NETWORK_NAME));
	    peerImpl.nukePeerSuperBlacklist("nuked for having the wrong network");
	    return jObj;
        }

        String version = JSON.getAsString(request.get("version"));
        if (version == null) {
            version = "?";
        }
        peerImpl.setVersion(version.trim());

        String platform = JSON.getAsString(request.get("platform"));
        if (platform == null) {
            platform = "?";
        }
        peerImpl.setPlatform(platform.trim());

        // The three capability flags are set only when the request carries them, so an absent key
        // leaves the peer's earlier value untouched.
        if (request.get("shareAddress") != null) {
            Boolean shareAddress = JSON.getAsBoolean(request.get("shareAddress"));
            peerImpl.setShareAddress(shareAddress);
        }

        if (request.get("antorProvider") != null) {
            Boolean antorProvider = JSON.getAsBoolean(request.get("antorProvider"));
            peerImpl.setAntorProvider(antorProvider);
        }

        if (request.get("mempool") != null) {
            Boolean mempool = JSON.getAsBoolean(request.get("mempool"));
            peerImpl.setMempoolOn(mempool);
        }

        peerImpl.setAnnodeMode(JSON.getAsInt(request.get("annode_mode")), "from getInfo request");

	BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
	JsonObject jObj = (JsonObject)JSON.cloneJson(Peers.myPeerInfoResponse);
	jObj.addProperty("annode_mode", BPI.getANNODEMODE());
	jObj.addProperty("blockchainHeight", BPI.getLastHeight());	    
	jObj.addProperty("last_block_id", BPI.getLastBlockIdUnsignedString());

	// The clock-time audit answer is written into jObj, so it goes out with this same reply.
	if (request.get("clocktime_audit_request_id")!=null) {
		String ct_audit_req_id = JSON.getAsString(request.get("clocktime_audit_request_id"));
		peerImpl.provideAnswerForClockTimeAuditFromOther(jObj, ct_audit_req_id);
	}

	// Neuron audit answers are handled only when a GUI instance exists, and only then is the audit
	// id read.
	if (request.get("neuron_audit_wait_answer")!=null && ANNEGUI.getInstance()!=null) {
		String answer = JSON.getAsString(request.get("neuron_audit_wait_answer"));
		int neuron_audit_id = JSON.getAsInt(request.get("neuron_audit_id"));
		ANNEGUI.getInstance().handleNeuronAuditAnswer(peer, answer, neuron_audit_id);
	}
	

	return jObj;
    }

}
