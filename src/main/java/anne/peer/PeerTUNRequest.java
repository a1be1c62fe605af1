package anne.peer;

import anne.utils.CDEBUG;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class PeerTUNRequest {
	public ArrayList<Integer> asking_uids = new ArrayList<Integer>();
	public Integer needing_tun_of_peer_uid = null;
	public String peerTUN = null;
	public PeerTUNRequest(Integer auid, Integer nuid) {
		asking_uids.add(auid);
		needing_tun_of_peer_uid = nuid;
	}
	public void setTUN(String tun) {
		peerTUN = tun;
	}
	public void addAskingPeer(int auid) {
		if (asking_uids.indexOf(auid) == -1) { // IF UID does not exist (thats what the -1 is)
			asking_uids.add(auid);
		}
	}
	// send the TUN of the needing peer back to the given asking peer
    public void getJOAnswer(PeerImpl peerWhoAskedForTun) {
		JsonObject jo = new JsonObject();
		PeerImpl tun_peer = (PeerImpl)Peers.getPeerByPeerUID(needing_tun_of_peer_uid);
		if (tun_peer == null) 
			return; // no peer needing TUN
		
		jo.addProperty("peer_tun_peer",tun_peer.getAnnouncedAddress());
		jo.addProperty("their_tun",peerTUN);
		if (tun_peer.getAnnodeNidString() != null)
			jo.addProperty("their_nid",tun_peer.getAnnodeNidString());
		
		peerWhoAskedForTun.setNextOutSignal(jo);
		CDEBUG.printf(CDEBUG.GREEN,"sending tun "+peerTUN+" for "+tun_peer.getAnnouncedAddress() + " back to requesting peer "+peerWhoAskedForTun.getFrenlyOr());
    }
    // send the TUN of the needing peer back to all asking peers
    public void getJOAnswerAll() {
		JsonObject jo = new JsonObject();
		PeerImpl tun_peer = (PeerImpl)Peers.getPeerByPeerUID(needing_tun_of_peer_uid);
		if (tun_peer == null) 
			return; // no peer needing TUN
		for (int uid : asking_uids) { // send it to everybody who asked
			PeerImpl AskingPeer = (PeerImpl)Peers.getPeerByPeerUID(uid);
			if (AskingPeer == null) {
				continue;
			}
			
			jo.addProperty("peer_tun_peer",tun_peer.getAnnouncedAddress());
			jo.addProperty("their_tun",peerTUN);
			if (tun_peer.getAnnodeNidString() != null)
				jo.addProperty("their_nid",tun_peer.getAnnodeNidString());
			
			AskingPeer.setNextOutSignal(jo);
			CDEBUG.printf(CDEBUG.GREEN,"sending tun "+peerTUN+" for "+tun_peer.getAnnouncedAddress() + " back to requesting peer "+AskingPeer.getFrenlyOr());
		}
    }
}
