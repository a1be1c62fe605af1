/*
 * Keeps one peer's view of the network, keyed by the peer UID given at construction: blacklist and
 * cooldown details, error and penalty counts, inbound and outbound connection state, annode mode,
 * block height, last common block and the NID it holds for this node. handleEQVars copies each
 * field present in a peer's JSON into the matching member and leaves absent fields unchanged. It
 * then passes the updated object to NetworkParametersAnneBase.refreshPeerEQ. Connection-state
 * ordinals are range-checked before they index Peer.State.
 */
package anne.peer;

import anne.net.NetworkParametersAnneBase;
import anne.utils.Conversions;

import brs.util.JSON;

import com.google.gson.JsonObject;

public class PeerEQ {
	public int bl_secs_left = 0; 
	public String bl_reason = "";
	public int cools = 0; 
	public String cool_reason = ""; 
	public int networking_errors = 0; 
	public Peer.State peer_out_state = Peer.State.NON_CONNECTED;
	public Peer.State peer_in_state = Peer.State.NON_CONNECTED;
	public int annode_mode = 0; 
	public int UID = 0; 
	public int peer_blockheight = 0; 
	public String peer_lastCommonBlockId = null; 
	public int peer_lastCommonBlockHeight = 0; 
	public int peer_penalties = 0; 
	public int bl_timeleft = 0; 
	public Long peer_has_annode_nid = 0L;
	/**
	 * Latches true on the first zero NID report, so the peer lookup and setPeersViewOfMyNid run at
	 * most once for this object.
	 */
	private Boolean bDIDNIDCHECK = false;
	public Boolean bNIDDIFFERENCE = false;
	
	public PeerEQ(int uid) {
		this.UID = uid; 
	}
	/**
	 * An ordinal outside Peer.State leaves the previous state in place rather than throwing; with
	 * five states, for example, 5 or -1 is ignored.
	 */
	public void setIn(int ord) {
		if (isStateOrdinal(ord)) {
			this.peer_in_state = Peer.State.values()[ord]; 
		}
	}
	public void setOut(int ord) {
		if (isStateOrdinal(ord)) {
			this.peer_out_state = Peer.State.values()[ord]; 
		}
	}
	private static boolean isStateOrdinal(int ord) {
		return ord >= 0 && ord < Peer.State.values().length;
	}
	/**
	 * Keys missing from jo keep their previous values. The method always returns 0.
	 */
	public int handleEQVars(JsonObject jo, String requestType) { 
		if (jo.get("peer_blacklist_timeleft") != null) {
			bl_timeleft = JSON.getAsInt(jo.get("peer_blacklist_timeleft"));
		}
		if (jo.get("peer_blacklist_reason") != null) {
			bl_reason = JSON.getAsString(jo.get("peer_blacklist_reason"));
		}
		if (jo.get("peer_cools") != null) {
			cools = JSON.getAsInt(jo.get("peer_cools"));
		}
		if (jo.get("peer_cool_reason") != null) {
			cool_reason = JSON.getAsString(jo.get("peer_cool_reason"));
		}
		if (jo.get("peer_networking_errors") != null) {
			networking_errors = JSON.getAsInt(jo.get("peer_networking_errors"));
		}
		if (jo.get("peer_out_state") != null) {
			setOut(JSON.getAsInt(jo.get("peer_out_state")));
		}
		if (jo.get("peer_in_state") != null) {
			setIn(JSON.getAsInt(jo.get("peer_in_state")));
		}
		if (jo.get("peer_annode_mode") != null) {
			annode_mode = JSON.getAsInt(jo.get("peer_annode_mode"));
		}
		if (jo.get("peer_blockheight") != null) {
			peer_blockheight = JSON.getAsInt(jo.get("peer_blockheight"));
		} 
		if (jo.get("peer_lastCommonBlockId") != null) {
			peer_lastCommonBlockId = JSON.getAsString(jo.get("peer_lastCommonBlockId"));
		} 
		if (jo.get("peer_lastCommonBlockHeight") != null) {
			peer_lastCommonBlockHeight = JSON.getAsInt(jo.get("peer_lastCommonBlockHeight"));
		}
		if (jo.get("peer_penalies") != null) {
			peer_penalties = JSON.getAsInt(jo.get("peer_penalies"));
		}
		if (jo.get("peer_has_annode_nid") != null) {
			peer_has_annode_nid = Conversions.getAsLongFromJSON(jo, "peer_has_annode_nid");
			// Only a zero NID starts the check, and nonzero values are just stored. The latch is
			// set before the peer lookup, so a UID with no live peer still counts as checked.
			if (peer_has_annode_nid != null && peer_has_annode_nid.equals(0L) && !bDIDNIDCHECK) {
				// the peer reports no NID for us
				PeerImpl peer = (PeerImpl)Peers.getPeerByPeerUID(UID);
				bDIDNIDCHECK = true; // only check once
				if (peer != null) {
					peer.setPeersViewOfMyNid(this, peer_has_annode_nid);
				}
			}
		}
		// Runs on every call, even when no known key was present.
		NetworkParametersAnneBase.getInstance().refreshPeerEQ(this, this.UID); 
		return 0;
	}
}
