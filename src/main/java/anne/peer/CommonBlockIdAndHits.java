/*
 * Collects the peers that agree on one common block and picks a sync target from them. The
 * constructor starts the hit count at one. addHitByPeer and addPeerUID append peer uids, and
 * addHitByPeer also adds to the hit total and to the weight that score returns. calcMetrics looks
 * up each listed peer and finds the last-known height reported most often, storing it with a peer
 * at that height and how far our chain is past the common height. getSRT and getAnyPeer call it
 * and return null when no peer was chosen.
 */
package anne.peer;

import anne.ANNE;

import java.util.ArrayList;
import java.util.HashMap;

public class CommonBlockIdAndHits {
	
	private long common_block_id = 0L;
	private int total_hits = 0;
	private Double total_weight = 0.0;
	private int common_height = 0;
	private ArrayList<Integer> peerUIDS = new ArrayList<Integer>();
	private HashMap<Integer,Integer> hits_map = new HashMap<Integer,Integer>();
	public int forward_block_height = 0;
	public int blocks_back = 0;
	public int selected_peer_uid = 0;
		
	public int metaSum = 0;
	public void setMetaSum(int total_of_all_peers_in_all_forks) {
		metaSum = total_of_all_peers_in_all_forks;
	}
	
	public int getCommonHeight() {
		return common_height;
	}
	public void addCommonHeight(int common_h) {
		common_height = common_h;
	}
	public long getCommonBlockId() {
		return common_block_id;
	}
	public int getTotalHits() {
		return total_hits;
	}
	public CommonBlockIdAndHits(long common_block_id, int height_of_chain) {
		this.common_block_id = common_block_id;
		hits_map.put(height_of_chain,1);
		total_hits = 1;
	}
	public void addHitByPeer(int uid, Double algoHitWeight) {
		peerUIDS.add(uid);
		total_hits++;
		total_weight += algoHitWeight;
	}
	public Double score() {
		return total_weight;
	}
	public SyncRecoveryTarget getSRT() {
		calcMetrics();
		// The last argument is common_height+1, the height just after the common block;
		// calcMetrics runs first so blocks_back, forward_block_height and selected_peer_uid are
		// fresh.
		SyncRecoveryTarget srt = new SyncRecoveryTarget(getCommonBlockId(), peerUIDS, total_weight, blocks_back, forward_block_height, (common_height+1));
		if(selected_peer_uid==0) {
			return null;
		}
		srt.setForcePeer(selected_peer_uid);
		return srt;
	}
	/**
	 * Ties go to the height that reached the top count first, since only a strictly higher count
	 * replaces the choice. Example: heights 100, 105, 105 select 100 and its peer after the first
	 * uid, then 105 with the third peer once its count reaches 2. Uids that Peers no longer knows
	 * are skipped.
	 */
	public void calcMetrics() {
		HashMap<Integer,Integer> heightCnt = new HashMap<>();
		forward_block_height = 0;
		int best_cnt = 0;
		for(int uid:peerUIDS) {
			Peer peer = Peers.getPeerByPeerUID(uid);
			if(peer==null) continue;

			int fwd_height = peer.getLastKnownHeight();
			if(heightCnt.get(fwd_height)==null) {
				heightCnt.put(fwd_height, 1);
				if(1>best_cnt) {
					best_cnt = 1;
					forward_block_height = fwd_height;
					selected_peer_uid = peer.getUID();				
				}
			}else {
				int cnt = heightCnt.get(fwd_height);
				heightCnt.put(fwd_height, cnt+1);
				if(cnt+1>best_cnt) {
					best_cnt = cnt+1;
					forward_block_height = fwd_height;
					selected_peer_uid = peer.getUID();				
				}
			}
			
		}
		// Example: our height 120 and common height 100 give blocks_back 20.
		blocks_back = ANNE.getBlockchain().getHeight() - common_height;
		
		if(forward_block_height==0) {
			return;
		}
	}
	public void addPeerUID(int uid) {
		peerUIDS.add(uid);
	}
	public String getPeerListString() {
		ArrayList<String> peer_strings = new ArrayList<String>();
		for(int p=0;p<peerUIDS.size();p++) {
			Peer peer = Peers.getPeerByPeerUID(peerUIDS.get(p));
			if(peer!=null) peer_strings.add(peer.getFrenlyOr());
		}
		return String.join(", ", peer_strings);
	}
	/**
	 * Metrics are computed only while no peer is selected, so an earlier selection is reused
	 * without being rechecked.
	 */
	public Peer getAnyPeer() {
		if(selected_peer_uid == 0) {
			calcMetrics();
			if(selected_peer_uid == 0) {
				return null;
			}
		}
		return Peers.getPeerByPeerUID(selected_peer_uid);
	}
}
