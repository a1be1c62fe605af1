/*
 * Holds one candidate target for sync recovery: the common block to fork from, the peer uids that
 * offered it, a score, and the heights involved. A force peer can be chosen from the uid list or
 * set directly, and is resolved to a live Peer on each call. The caller tracks download progress
 * with updateGotHeight and polls stillNeedMore until the future height is reached.
 */
package anne.peer;

import java.util.ArrayList;
import java.util.Iterator;

public class SyncRecoveryTarget {

    private Long common_block_id = null;
    public Long getCommonBlockId(){
        return common_block_id;
    }

    private ArrayList<Integer> uids = null;
    public ArrayList<Integer> getUIDS(){
        return uids;
    }
   
    private double score = 0;
    public double getScore(){
        return this.score;
    }
    
    private int blocks_back = 0;
    public int getBlocksBack(){
        return blocks_back;
    }
    
    private int future_height = 0;
    public int getFutureHeight(){
        return future_height;
    }
    
    private int forking_height = 0;
    public int getForkingHeight(){
        return forking_height;
    }
    
    private int got_height = 0;

    private int force_peer_uid = 0;
    /**
     * Picks the first uid, in list order, that still resolves to a known peer: with uids [7, 12]
     * where 7 is unknown, 12 becomes the force peer. Returns null and leaves the force peer
     * unchanged if none resolves; uids must not be null.
     */
    public Peer autoSetForcePeer(){
        if(uids.isEmpty()){
            return null;
        }
        Integer peer_uid = null;
        for (Iterator<Integer> iterator = uids.iterator(); iterator.hasNext();) {        
            peer_uid = iterator.next(); 
            Peer peer = Peers.getPeerByPeerUID(peer_uid);
            if(peer==null){
                continue;
            }           
            force_peer_uid = peer_uid;
            return peer;
        }
        return null;
    }

    public void setForcePeer(int uid){
        force_peer_uid = uid;
    }

    public Peer getForcePeer(){

        // A uid of 0 means no force peer has been set.
        if(force_peer_uid==0){

            return null;
        }
        return Peers.getPeerByPeerUID(force_peer_uid);

    }

    public Boolean bMANUALFORCE = false;

    public void setManualForce(){
        bMANUALFORCE = true;
    }
    public Boolean isManualForce(){
        return bMANUALFORCE;
    }

    /**
     * Unboxes the common block id, so a null id throws NullPointerException here.
     */
    public long getForceCommonBlockId(){
        return common_block_id;        
    }
    
    public SyncRecoveryTarget(Long common_block_id, ArrayList<Integer> uids, double score, int blocks_back, int future_height, int forking_height){
        this.common_block_id = common_block_id;
        this.uids = uids;
        this.score = score;
        this.blocks_back = blocks_back;
        this.future_height = future_height;
        this.forking_height = forking_height;
    }

    public void updateGotHeight(int height){
        this.got_height = height;
    }
    
    /**
     * True while downloaded height is below the target: with future height 1200, got 1199 gives
     * true and got 1200 gives false.
     */
    public Boolean stillNeedMore(){
        if(this.got_height<this.future_height)
            return true;
        return false;
    }

    public Boolean peerInUIDS(Integer uid){
        if(uids.contains(uid))
            return true;
        return false;
    }
    /**
     * Uids that no longer resolve to a peer are left out of the list.
     */
    public String getPeerList(){
        ArrayList<String> list = new ArrayList<>();
        for( int i = 0 ; i < uids.size() ; i++ ){
            int uid = uids.get(i);
            Peer peer = Peers.getPeerByPeerUID(uid);
            if(peer!=null) list.add(peer.getFrenly());
        }
        return list.toString();
    }

    /**
     * A null argument gives false; a null stored id throws NullPointerException.
     */
    public Boolean commonBlocksMatch(Long common_block_we_are_about_to_fork_to){
        if(common_block_id.equals(common_block_we_are_about_to_fork_to))
            return true;
        return false;
    }

}
