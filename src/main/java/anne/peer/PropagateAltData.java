/*
 * Relays alt data messages between peers, in a request direction and a response direction. Each
 * message passes a chain of filters: network match, this node acting as an alt data helper, a NID
 * not on the redlist, required fields, a whitelisted adtype, an adid, and a signature on requests.
 * An adid this node has already handled is turned away with TOO_SLOW_JOE. A request is handled
 * locally if we provide its type, published if one-way, sent to a known target peer, or else
 * flooded, with this node added to the route. A response is published locally, then stops at its
 * target or follows the route back.
 */
package anne.peer;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.external_data.AltDataHandler;
import anne.external_data.AltdataWebsocket;
import anne.net.NetworkParametersAnneBase;
import anne.props.Props;
import anne.utils.Conversions;

import brs.props.PropertyService;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class PropagateAltData implements PeerServlet.PeerRequestHandler{

	private final PropertyService propertyService;

	public PropagateAltData(PropertyService propertyService) {
		this.propertyService = propertyService;
	}

	@Override
	public JsonElement processRequest(JsonObject request, Peer peer) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		
		// A request from another network gets an empty object and no log entry. Requests without a
		// network field pass.
		if (request.get("network") != null && !(JSON.getAsString(request.get("network")).equals(Peers.selfPeer.getNetwork())) ) {
			JsonObject response = new JsonObject();
			return response;
		}
		
		// direction is either "request" or "response"
		String direction = "request";
		if (request.get("direction") != null) {
			direction = JSON.getAsString(request.get("direction"));
		}
		
    	BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		PeerImpl pi = (PeerImpl)peer;
		
		if (!Peers.getSelfPeer().isAltDataHelper()) {
			// this ANNODE does not handle inbound altdata traffic
			JsonObject response = new JsonObject();
			response.addProperty("soft_error", "this annode does not accept or help with alt data requests.");
			response.addProperty("altdata_on", "0");
			npab.altdataLog("altdata is off for this peer");
			return response;
		}

		// A null NID skips the redlist check, so anonymous requests continue.
		Long anne_user_nid = Conversions.getSignedLong(JSON.getAsString(request.get("anne_user_nid")));
		
		if (anne_user_nid != null && BPI.isRedlistedNid(anne_user_nid)) {
			// don't forward requests from redlisted nids
			JsonObject response = new JsonObject();
			response.addProperty("soft_error", "nid is redlisted");
			npab.altdataLog("nid is redlisted");
			return response;
		}
		
		// Checks run in the order adtype, adsubtype, adpayload, and the first missing one decides
		// the soft error.
		if (request.get("adtype") == null) {
			npab.altdataLog("adtype is missing");
			return JSON.softErrorJSON("there must be adtype in the alt data request");
		}
		if (request.get("adsubtype") == null) {
			npab.altdataLog("adsubtype is missing");
			return JSON.softErrorJSON("there must be adsubtype in the alt data request");
		}
		if (request.get("adpayload") == null) {
			npab.altdataLog("adpayload is missing");
			return JSON.softErrorJSON("there must be a payload in the alt data request");
		} 
		String adtype = JSON.getAsString(request.get("adtype"));
		
		if (!Peers.selfPeer.isWhitelistAltDataType(adtype)) {
			// don't support this type of altdata
			JsonObject response = new JsonObject();
			response.addProperty("soft_error", "this annode does not support this type of altdata.");
			// The reply includes our whitelist, so the sender can see which types this node
			// accepts.
			response.addProperty("altdata_wl", Peers.selfPeer.getAltDataWL());
			npab.altdataLog("non whitelisted altdata type, send notification back");
			return response;
		}
		
		String adsubtype = JSON.getAsString(request.get("adsubtype"));
    	// the payload message format is defined by each "adtype" within its adsubtype
    	JsonObject adpayload = JSON.getAsJsonObject(request.get("adpayload"));
    	
    	String adpayloadsig = null;
    	if (request.get("adpayloadsig") != null) {
			adpayloadsig = JSON.getAsString(request.get("adpayloadsig"));
    	}

		// adid comes from the payload, falling back to the top level of the request
		String adid = JSON.getAsString(adpayload.get("adid"));
		if (adid == null || adid.length() == 0) {
			adid = JSON.getAsString(request.get("adid"));
			if (adid == null || adid.length() == 0) {
				npab.altdataLog("(PropogateAltData -- no adid included) adid is null or empty! (oop) peer "+peer.getFrenlyOr());
				return JSON.softErrorJSON("there must be a adpayloadsig in the alt data request");
			}
		}
		
		// requests must be signed
		if (adpayloadsig == null) {
			// Only requests must be signed. Responses pass without adpayloadsig, and they are
			// forwarded below with a null signature.
			if (direction.equals("request")) {
				npab.altdataLog("(propogateAltData - request) sendback: reject, no payloadsig adid:"+adid+" "+adtype+"."+adsubtype+" *"+direction+"* alt data from "+peer.getAnnouncedAddress());
				return JSON.softErrorJSON("there must be a adpayloadsig in the alt data request");
			} 
		}
    	
    	// reject adids we have already handled
		Boolean bDOINGRESPONSE = false;
		if (direction.equals("request")) {
			npab.altdataLog("(propogateAltData - request) adid:"+adid+" "+adtype+"."+adsubtype+" *"+direction+"* alt data from "+peer.getAnnouncedAddress());

			// The result of the call on the sending peer is not used. For selfPeer, a true result
			// means this node already handled the adid, and the request is dropped.
			pi.hasAltData_requestADID(adid);
			if (Peers.selfPeer.hasAltData_requestADID(adid)) {
				npab.altdataLog("(propogateAltData - request) sendback: TOO_SLOW_JOE adid:"+adid+" "+adtype+"."+adsubtype+" *"+direction+"* alt data from "+peer.getAnnouncedAddress());
				return JSON.softErrorJSON("already handled request adid:"+adid, "TOO_SLOW_JOE");
			} 
		} else if (direction.equals("response")) {
			// record we got this response from this peer
			pi.hasAltData_responseADID(adid);  
			npab.altdataLog("(propogateAltData - response) adid:"+adid+" "+adtype+"."+adsubtype+" *"+direction+"* alt data from "+peer.getAnnouncedAddress());
			
			if (Peers.selfPeer.hasAltData_responseADID(adid)) {
				npab.altdataLog("(propogateAltData - response) sendback: TOO_SLOW_JOE adid:"+adid+" "+adtype+"."+adsubtype+" *"+direction+"* alt data from "+peer.getAnnouncedAddress());
				return JSON.softErrorJSON("already handled response adid:"+adid, "TOO_SLOW_JOE");
			}
			bDOINGRESPONSE = true;
		} 
		
		// zpropagate lives inside the payload and defaults to false. On the response path it
		// decides whether a response with no usable next hop is broadcast.
		Boolean bPROPOGATE_RESULT = false;
		if (adpayload.get("zpropagate") != null) {
			bPROPOGATE_RESULT = JSON.getAsBoolean(adpayload.get("zpropagate"));
		}
		
		Boolean oneway = false;
		if (adpayload.get("zzzz_one_way") != null) {
			oneway = JSON.getAsBoolean(adpayload.get("zzzz_one_way"));
		}

		// Stays null when the payload names no target. This null is what allows the one-way branch
		// below.
		Long targetNodeNid = null;
		if (adpayload.get("targetNodeNid") != null) {
			targetNodeNid = Conversions.getAsLongFromJSON(adpayload, "targetNodeNid");
		}
		
		// This array is changed in place: addSelfToRoute appends this node on the way out, and
		// peelRoute removes the next hop on the way back.
		JsonArray route = JSON.getAsJsonArray(request.get("route"));
		if (!bDOINGRESPONSE) {
			// if we are a provider of this alt data type, handle it ourselves
			if (Peers.isProviderOf(adtype) && NetworkParametersAnneBase.getInstance().annodeHasSeed(targetNodeNid)) {
				npab.altdataLog("(propogateAltData) adid:"+adid+" "+adtype+"."+adsubtype+" WE ARE THE PROVIDER, handle it!");
				AltDataHandler.handleAltDataRequest(targetNodeNid, bPROPOGATE_RESULT, adtype, adsubtype, adpayload, adpayloadsig, route);
			}
			else if (targetNodeNid == null && oneway) {
				// one-way broadcast, just publish it
				if (propertyService.getBoolean(Props.AD_WEBSOCKET)) {
					int annodemode = ANNE.getBlockchainProcessor().getANNODEMODE();
					npab.altdataLog("adid:"+adid+", publish socket data");
					AltdataWebsocket.publishAltData(adid, adtype, adsubtype, adpayload, annodemode, adpayloadsig);
				} else {
					npab.altdataLog("adid:"+adid+", socket not on (no publish on one-way)");
				}
			} 
			else if (Peers.isPeerNid(targetNodeNid)) {
				AltDataHandler.addSelfToRoute(route);
				AltDataHandler.sendReqToPeer(targetNodeNid, adtype, adsubtype, adpayload, adpayloadsig, adid, route);
			} else { // SEND REQ TO ALL 
				AltDataHandler.addSelfToRoute(route);
				AltDataHandler.sendReqToAllPeers(adtype, adsubtype, adpayload, adpayloadsig, adid, route);
			}
		}
		else { // is a response
			// Every accepted response is published locally when the websocket is enabled, even one
			// this node only relays.
			if (propertyService.getBoolean(Props.AD_WEBSOCKET)) {
				int annodemode = ANNE.getBlockchainProcessor().getANNODEMODE();
				npab.altdataLog("adid:"+adid+", publish socket data");
				AltdataWebsocket.publishAltData(adid, adtype, adsubtype, adpayload, annodemode, adpayloadsig);
			} else {
				npab.altdataLog("adid:"+adid+", socket not on (no publish)");
			}
			if (targetNodeNid != null) {
				// The stop happens before peelRoute, so the route is left untouched when this node
				// was the target.
				if (targetNodeNid.equals(NetworkParametersAnneBase.getInstance().getNodeAccountId())) {
					// WE ARE THE RECIPIENT! stop repeating it
					npab.altdataLog("**** no further to progate adid:"+adid+", we were the target nid:"+Conversions.getUnsignedString(targetNodeNid));
					return null;
				}
			} 
			// take the next hop off the route and send it there
			Long newTargetNodeNid = AltDataHandler.peelRoute(route);
			if (newTargetNodeNid != null && Peers.isPeerNid(newTargetNodeNid)) {
				npab.altdataLog("**** adid:"+adid+", send response to new targetNid:"+Conversions.getUnsignedString(newTargetNodeNid));
				AltDataHandler.sendBackRespToPeer(newTargetNodeNid, adtype, adsubtype, adpayload, null, adid, route);
			} else if (bPROPOGATE_RESULT) {
				npab.altdataLog("**** adid:"+adid+", send response to all valid peers");
				AltDataHandler.sendBackRespToAllPeers(adtype, adsubtype, adpayload, null, adid, route);
			} else {
				// no propagation
				npab.altdataLog("**** no further to progate adid:"+adid);
			}
		}
		
		// nothing is returned to the requester
		return null;
	} 

}
