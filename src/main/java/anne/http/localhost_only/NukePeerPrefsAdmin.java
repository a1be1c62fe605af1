/*
 * Resets the stored preferences of one known peer, for requests that come from localhost only. The
 * peer_nid parameter is parsed and then resolved through Peers. The peer is treated as a PeerImpl
 * so its admin reset can be called. The reply has status "good" or "bad", and messages show the
 * nid in unsigned form.
 */
package anne.http.localhost_only;

import anne.http.APITag;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.utils.Conversions;

import brs.http.APIServlet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NukePeerPrefsAdmin   extends APIServlet.JsonRequestHandler {
	
	private final static Logger logger = LoggerFactory.getLogger(NukePeerPrefsAdmin.class);

	
	
	/**
	 * One constant serves as both the registered parameter name and the request lookup key, so the
	 * two cannot drift apart.
	 */
	private static final String PEER_NID = "peer_nid";

	
	public  NukePeerPrefsAdmin() {
		
		super(new APITag[] {APITag.MESSAGES,APITag.LOCALHOST_ONLY, APITag.PEER_INFO}, PEER_NID);
		
	}
	
	
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
	
		if (!LOCALHOSTONLY.isLocalRequest(req)){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "illegal attempt from non-localhost source");
			return jo;
		}
		logger.info("(NukePeerPrefsAdmin) called locally");	

		
		String pnid = req.getParameter(PEER_NID);
		
		if (pnid == null){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "no peer nid specified to nuke prefs");
			jo.addProperty("status", "bad");
			return jo;
		}

		
		Long peer_nid = Conversions.getSignedLong(pnid);
		// Zero is rejected along with values that cannot be parsed.
		if (peer_nid ==null || peer_nid.equals(0L)){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "problem with .peer_nid");
			jo.addProperty("status", "bad");
			return jo;
		}
		
		// Only peers that Peers currently knows are found; any other nid gets a "bad" reply naming
		// the nid.
		Peer peer = Peers.getPeerByNid(peer_nid);
		
		if (peer==null){
			JsonObject jo = new JsonObject();
			jo.addProperty("error", "no peer known with peer_nid " + Conversions.getUnsignedString(peer_nid.longValue()));
			jo.addProperty("status", "bad");
			return jo;
		}
		
		// The cast assumes Peers returns a PeerImpl. Any other Peer type would throw
		// ClassCastException, which this method does not catch.
		PeerImpl peer2 = (PeerImpl)peer;
		peer2.nukePeerPrefsFromADMIN();
		
		JsonObject jo = new JsonObject();
		jo.addProperty("status", "good");
		jo.addProperty("msg", "prefs for peer_nid " + Conversions.getUnsignedString(peer_nid.longValue()) + " nuked and restarted fresh");
		return jo;

	}
		
		
	

}
