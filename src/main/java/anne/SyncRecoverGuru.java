/*
 * Keeps, for each peer UID, the last common block agreed with that peer, and turns those records
 * into a weighted vote on a common block for sync recovery. addEditCBIP creates or updates a
 * peer's record and raises the processor's likely-sync-recovery weight. analyzeForSR tallies votes
 * from trusted peers, picks the top score and may hand it to the GUI. runFullCBIPAnalysis rebuilds
 * records from all peers, optionally forcing a common-block fetch, and returns the ranked tally.
 * reset, addEditCBIP and removeCBIPForUID synchronize on this object; the two analyses do not.
 */
package anne;

import anne.net.NetworkParametersAnne;
import anne.peer.CommonBlockIdAndHits;
import anne.peer.CommonBlockIdAndPeer;
import anne.peer.Peer;
import anne.peer.Peers;
import anne.peer.SyncRecoveryTarget;
import anne.utils.CDEBUG;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class SyncRecoverGuru {
    /**
     * Keyed by peer UID. reset swaps in a new map instead of clearing this one, so anyone holding
     * the old reference keeps its contents.
     */
    public HashMap<Integer,CommonBlockIdAndPeer> commonHeightByPeerBlock = new HashMap();
    
    synchronized public void reset(){
        commonHeightByPeerBlock = new HashMap();
    }
    
    /**
     * The existing record is looked up by peer.getUID(), but a new record is stored under the uid
     * argument, so callers pass the peer's own UID for the two to match. strict drops peers whose
     * last known height is below ours, and doFuzzies allows a follow-up analyzeForSR.
     */
    synchronized public CommonBlockIdAndPeer addEditCBIP(int uid, Long commonBlockId, int common_height, int our_current_height, Peer peer, Boolean doFuzzies, Boolean strict){
        CommonBlockIdAndPeer cbip = null;
        if(commonHeightByPeerBlock.get(peer.getUID()) != null){
            //edit
            cbip = commonHeightByPeerBlock.get(peer.getUID());
            // In strict mode, a peer that is now behind us loses its record and null is returned.
            // For example, with our height at 1000 and the peer at 990, the entry is removed.
            if(strict && peer.getLastKnownHeight() < our_current_height){
                commonHeightByPeerBlock.remove(peer.getUID());
                return null;
            }

            // A height of 0 means the caller did not know it, so it is taken from the local copy
            // of the block; if that block is not stored locally, the height stays 0.
            if(common_height == 0){
                //need to fetch the block
                Block commonBlock = ANNE.getBlockchain().getBlock(commonBlockId);
                if(commonBlock != null){
                    common_height = commonBlock.getHeight();
                }
            }
            
            cbip.updateCommonBlockIdAndHeight(peer.getUID(), commonBlockId, common_height, our_current_height);
            cbip.setLastKnownHeight(peer.getLastKnownHeight());

            // A repeat report passes larger arguments (0.5, 0.15) to the likely-sync-recovery
            // weighting than a first report does (0.1, 0.05).
            ANNE.getBlockchainProcessor().incrimentLikelySyncRecovery_weighted(peer, 0.5, 0.15, peer.getFrenly()+" indicates psbl sync recovery needed.");
        } else {
            //add
            if(strict && peer.getLastKnownHeight() < our_current_height){
                // On the add path, strict mode only declines, since there is no record to remove
                // yet.
                return null;
            }
            
            if(common_height == 0){
                //need to fetch the block
                Block commonBlock = ANNE.getBlockchain().getBlock(commonBlockId);
                if(commonBlock != null){
                    common_height = commonBlock.getHeight();
                }
            }
            
            cbip = new CommonBlockIdAndPeer(common_height, commonBlockId, uid, our_current_height,peer);
            
            cbip.setLastKnownHeight(peer.getLastKnownHeight());
            
            commonHeightByPeerBlock.put(uid, cbip);
            
            ANNE.getBlockchainProcessor().incrimentLikelySyncRecovery_weighted(peer, 0.1, 0.05, peer.getFrenly()+" indicates psbl sync recovery needed.");
        }
        
        // Analysis runs only when requested, when the processor allows it, and when no sync
        // recovery is already under way. Both calls in this class pass false, so analyzeForSR
        // never starts itself again from here.
        if(doFuzzies && ANNE.getBlockchainProcessor().fuzziesSR_explorable() && !ANNE.getBlockchainProcessor().bDOINGSYNCRECOVERY){
                analyzeForSR();
        }
        
        return cbip;
    }
    
    synchronized public void removeCBIPForUID(int uid){
        if(commonHeightByPeerBlock.get(uid) != null){
            commonHeightByPeerBlock.remove(uid);
        }
    }
    
    /**
     * Builds a weighted vote over common block IDs from trusted peers. The winner's target is
     * returned only when it is handed to the GUI; every other path returns null.
     */
    public SyncRecoveryTarget analyzeForSR(){
        System.out.println("******************* ANALYZE FOR SR *********************");
        
        ArrayList<Peer> peers = Peers.getAllTrustedPeers();
        
        if(peers.size() == 0){
            return null;
        }
        
        HashMap<Long,CommonBlockIdAndHits> common_blocks = new HashMap();
                
        int our_height = ANNE.getHeight();
        
        //figure out our votes at least
        for(Peer peer:peers){
            int uid = peer.getUID();
          
            // Peers with a record vote with the ID stored there. updateIfNew runs after that ID is
            // read, so any refresh only counts from the next analysis on.
            if(commonHeightByPeerBlock.get(uid) != null){
                CommonBlockIdAndPeer cbip = commonHeightByPeerBlock.get(uid);

                long common_block_id = cbip.getCommonBlockID();
                
                cbip.updateIfNew(peer.getLastKnownCommonID());

                // Agreement on the genesis block alone tells nothing, so it is not counted.
                if(common_block_id == ANNE.getBlockchainProcessor().genesisBlockId){
                    continue;
                }
                
                // The first vote for a block creates its tally and records its height; later votes
                // only add the peer with its algo weight.
                if(common_blocks.get(common_block_id) != null){
                    //add
                    CommonBlockIdAndHits cbah = common_blocks.get(common_block_id);
                    cbah.addHitByPeer(uid, peer.getAlgoWeight());
                } else {
                    //create
                    CommonBlockIdAndHits cbah = new CommonBlockIdAndHits(common_block_id, cbip.getCommonHeight());
                    cbah.addHitByPeer(uid, peer.getAlgoWeight());
                    cbah.addCommonHeight(cbip.getCommonHeight());
                    common_blocks.put(common_block_id, cbah);
                }
            } else {
                //we have no common block for this peer, use the one the peer last reported
                long common_block_id = peer.getLastKnownCommonID();
                
                // For a peer with no record, its own last report is used instead. That report is
                // skipped if it is the genesis block, is zero, or has no height.
                if(common_block_id == ANNE.getBlockchainProcessor().genesisBlockId){
                    continue;
                }
                
                if(common_block_id == 0){
                    continue;
                }
                
                if(peer.getLastKnownCommonHeight() == 0){
                    continue;
                }
                
                //FOR ADDING/ADJUSTING CBIP for this peer
                Boolean STRICT = true;
                // Strict mode records the peer only if it is not behind us. A null result ends the
                // whole analysis, so one trusted peer behind us (at 990 while we are at 1000)
                // means no vote counts.
                CommonBlockIdAndPeer cbip = addEditCBIP(uid, common_block_id, peer.getLastKnownCommonHeight(), 
                        our_height, peer, false, STRICT);
                
                if(cbip == null){
                    //peer is behind us, stop the analysis
                    return null;
                }
                
                CommonBlockIdAndHits cbah = common_blocks.get(common_block_id);
                if(cbah != null){
                    cbah.addHitByPeer(uid, peer.getAlgoWeight());
                } else {
                    cbah = new CommonBlockIdAndHits(common_block_id, cbip.getCommonHeight());
                    cbah.addHitByPeer(uid, peer.getAlgoWeight());
                    
                    cbah.addCommonHeight(cbip.getCommonHeight());
                    common_blocks.put(common_block_id, cbah);
                }
            }
        }
        
               
        // With no countable votes there can be no winner.
        if(common_blocks.size() == 0){
            return null;
        }
        
        //sort now
        Map<Long, CommonBlockIdAndHits> sortedMap = common_blocks.entrySet().stream()
            .sorted(Map.Entry.<Long, CommonBlockIdAndHits>comparingByValue(Comparator.comparing(CommonBlockIdAndHits::score).reversed())) // Sorts by score in descending order
            .collect(Collectors.toMap(
                Map.Entry::getKey, // Use the keys from the original map
                Map.Entry::getValue, // Use the values from the original map
                (e1, e2) -> e1, // Merge function, not used here
                LinkedHashMap::new // Required to maintain the order in a LinkedHashMap
        ));
          
        // The map is in descending score order, so the first entry is the winner, and every entry
        // is printed to the log. winner is non-null here because the map has at least one entry.
        int cnt = 0;        
        CommonBlockIdAndHits winner = null;
        
        for (Map.Entry<Long, CommonBlockIdAndHits> entry : sortedMap.entrySet()) {
            cnt++;
            CommonBlockIdAndHits cbah = entry.getValue();
            
            if(cnt == 1){
               System.out.println("_________________ #winner______________"); 
               winner = cbah;
            } else {
                System.out.println("_________________ #"+cnt+"______________");            
            }
            
            System.out.println("score:"+cbah.score()+" **common block id:"+entry.getKey()+"**");
            System.out.println("height:"+cbah.getCommonHeight());
            System.out.println("peers:"+cbah.getPeerListString());
            
        }
        
        winner.calcMetrics();
        
        // In manual mode, the winner's target is passed to the GUI and returned, but only if a GUI
        // exists. In auto mode, a winner scoring at least 3.33 at a nonzero height is only logged,
        // and null is returned.
        if(!NetworkParametersAnne.getInstance().getAUTOSYNCRECOVERSETTING()){
        
            if(ANNEGUI.getInstance() != null){

                SyncRecoveryTarget srt = winner.getSRT();

                ANNEGUI.getInstance().activateSyncRecovery(srt);
                
                return srt;
            }
        } else {
            //auto enable.
            //this is only enable based on critereon.
            if(winner.score() >= 3.33 && winner.getCommonHeight()>0){
                System.out.println("auto trigger sync recovery. (WHEN READY)");    
            }
        }

        return null;
    }
    
    /**
     * Rebuilds records from every known peer and returns all common blocks ranked by score,
     * highest first. bFORCECOMMON fetches a common block for peers that have none.
     */
    public Map<Long, CommonBlockIdAndHits> runFullCBIPAnalysis(Boolean bFORCECOMMON){
        
        Collection<Peer> peers = Peers.getAllPeers();
        
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        
        int our_height = ANNE.getBlockchain().getHeight();
        
        BPI.clearSRG();
        
        for(Peer peer: peers){
            Long commonBlockId = peer.getLastKnownCommonID();
            
            // Peers whose last common height is more than 300 below ours are skipped. With our
            // height at 1001, a common height of 700 gives 1000 < 1001 and is skipped, while 701
            // gives exactly 1001 and is kept.
            if(peer.getLastKnownCommonHeight()+300 < ANNE.getHeight()){
                //out of date.
                continue;
            }

            //for whatever reason we have no common block id,
            if(commonBlockId == null || commonBlockId == 0){
                // The fetch runs on a new thread, but join waits for it, so peers are still
                // handled one at a time. An interrupt during the wait is ignored, and the ID is
                // simply read again.
                if(bFORCECOMMON){
                    // execute this as a thread
                    Thread thread = new Thread(() -> {
                        //we need to kick off the get common block process.
                        if(peer.isConsoleDebug()){
                            peer.printStreamSysMsg(CDEBUG.ORANGE, "[SYS MSG]", "force getting common block for "+peer.getFrenly(), "");
                        }

                        //directly, in this thread.
                        BPI.forceGetCommonBlock(peer);
                    });

                    thread.start();

                    try {            
                        thread.join();  // Wait for the thread to finish.
                    } catch (InterruptedException e) {}


                    // If forcing still produced no ID, the peer is left out of the analysis.
                    commonBlockId = peer.getLastKnownCommonID();
                    if(commonBlockId == null || commonBlockId == 0){
                        continue;
                    }
                } else {
                    continue;
                }
            }

            int common_height = peer.getLastKnownCommonHeight();
            
            // Non-strict, so peers behind us are still recorded.
            Boolean STRICT = false;
                                        
            // Records go into BPI.SRG, and the size check below reads that map, but the tally loop
            // reads this object's own map; the two are the same map when this instance is BPI.SRG.
            BPI.SRG.addEditCBIP(peer.getUID(), commonBlockId, common_height, our_height, peer, false, STRICT);
        }
        
        
        if(BPI.SRG.commonHeightByPeerBlock.size() == 0){
            CDEBUG.print2Color(CDEBUG.ORANGE, "[runFullCBIPAnalysis]", CDEBUG.GREEN, "no common block found with anyone?");
            return null;
        }
                
        System.out.println("******************* ANALYZE FOR SR *********************");
        
        HashMap<Long,CommonBlockIdAndHits> common_blocks = new HashMap();
        // Unlike analyzeForSR, this tally covers all peers, genesis-block agreements included, and
        // records the height from the first record seen for each block.
        for(Peer peer:peers){
            
            int uid = peer.getUID();
            if(commonHeightByPeerBlock.get(uid) != null){
                CommonBlockIdAndPeer cbip = commonHeightByPeerBlock.get(uid);
                
                if(cbip == null){
                    continue;
                }
                
                Long common_block_id = cbip.getCommonBlockID();
                
                if(common_blocks.get(common_block_id) != null){
                    //add
                    
                    CommonBlockIdAndHits cbah = common_blocks.get(common_block_id);
                    cbah.addHitByPeer(uid, peer.getAlgoWeight());
                } else {
                    //create
                    CommonBlockIdAndHits cbah = new CommonBlockIdAndHits(common_block_id, cbip.getCommonHeight());
                    cbah.addHitByPeer(uid, peer.getAlgoWeight());
                    cbah.addCommonHeight(cbip.getCommonHeight());
                    common_blocks.put(common_block_id, cbah);
                }
            }
        }
        
        //sort now
        Map<Long, CommonBlockIdAndHits> sortedMap = common_blocks.entrySet().stream()
            .sorted(Map.Entry.<Long, CommonBlockIdAndHits>comparingByValue(Comparator.comparing(CommonBlockIdAndHits::score).reversed())) // Sorts by score in descending order
            .collect(Collectors.toMap(
                Map.Entry::getKey, // Use the keys from the original map
                Map.Entry::getValue, // Use the values from the original map
                (e1, e2) -> e1, // Merge function, not used here
                LinkedHashMap::new // Required to maintain the order in a LinkedHashMap
        ));
        
        // The LinkedHashMap keeps the descending score order for callers that iterate it. Entries
        // with equal scores follow the source HashMap's order, which is not defined.
        return sortedMap;
        
    }
}
