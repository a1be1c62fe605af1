package anne;

import anne.debug.LD_OBJ;
import anne.debug.LOCKING_DEBUG;
import anne.net.NetworkParametersAnne;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.Conversions;

import brs.BlockchainProcessor;
import brs.services.TimeService;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

// should hold all the candidates
// the current best candidate puzzle
public class LiveBlockCandidates {

	private BlockchainProcessorImpl BPI = null;
	private TimeService timeService = null;
	private int futureBlockHeight = 0;    // the block that we are working on
	//Key: Long BlockId
	private HashMap<Long, Block> blocks = new HashMap<Long, Block>();
	private AtomicReference<Block> currentBestBlock = new AtomicReference<>(null);
	
	// we set this here based on who forged that period
	public int bestSolutionSecsOnThisAnnode = 9999;
	// we should note who gave this to us first, all other annodes have to match THIS seen sender if this is an active round
	// also if we see an earlier we change?  so we report this to our GUI for now
	public int earliest_ts_seen = 0;
	public int ts_when_we_saw_it = 0;
	public int h_we_saw = 0;
	public int lowest_generator_delta = 9999; // not used?
	public Boolean bFlAGGEDNEEDYPEERS = false;
	
	public static LiveBlockCandidates instance;
	
	private int actual_grace_secs_used = 0; // we grab this after we exit grace period
	
	public LiveBlockCandidates(BlockchainProcessorImpl BPI, TimeService timeService) {
		this.BPI = BPI;
		this.timeService = timeService;
		instance = this;
	}
	
    public static LiveBlockCandidates getInstance() { 
    	if (instance == null)
    		return null;
        
        return instance; 
    } 	
    
    public String getTopIdStr() {
    	if (currentBestBlock.get() == null)
    		return "";
    	return Convert.toUnsignedLong(currentBestBlock.get().getId());
    }
    
    
    public Boolean futureTopMatch(Long future_id) {
    	if (currentBestBlock.get() == null)
    		return false;
    	if (currentBestBlock.get().getId() == future_id)
    		return true;
    	return false;
    }
    
    public Boolean futureHeightMatch(int future_h) {
    	if (currentBestBlock.get() == null)
    		return false;
    	if (futureBlockHeight == future_h)
    		return true;
    	return false;
    }
    
    
    public Boolean has_a_Candidate() {
    	if (currentBestBlock.get() != null)
    		return true;
    	return false;
    }
    
    
    public Boolean validChain(int height, long last_block_id) {
    	if (futureBlockHeight == height && last_block_id == BPI.getLastBlockId()) {
    		return true;
    	}
    	return false;
    }
    
    
    public void wipePeerFutures() {
        Collection<Peer> peers = Peers.getAllPeers();
        for(Peer p : peers) {
        	PeerImpl pi = (PeerImpl)p;
        	pi.resetFuture();
        }    	
    }
    
    
	public void resetForNewActiveHeight(int h) {
		this.futureBlockHeight = h;
		blocks = new HashMap<Long, Block>(); // or .clear()
		currentBestBlock.set(null);
		bestSolutionSecsOnThisAnnode = 9999;
		earliest_ts_seen = 0;
		BPI.setAMP(BlockchainProcessorImpl.ANNODE_MINING_PHASE.ANNODE_MINING);
		lowest_generator_delta = 9999;
		wipePeerFutures();
		bFlAGGEDNEEDYPEERS = false;
	}
	

	public void resetForPop() {
		nonLiveModeEntered();
	}
	
	
	public void nonLiveModeEntered(){
		futureBlockHeight = -1;    // the block that we are working on
		blocks = new HashMap<Long, Block>(); // or .clear()
		currentBestBlock.set(null);
		bestSolutionSecsOnThisAnnode = 9999;
		earliest_ts_seen = 0;
		BPI.syncCache.unlockCache();
		lowest_generator_delta = 9999;
		wipePeerFutures();
		bFlAGGEDNEEDYPEERS = false;
	}
	
	
	public int secsLeftInGrace_GUI() {
		// i wonder if this messes up out GUI direct calls?
		if (currentBestBlock.get() == null)
			return -1;
		
		if (BPI.isGraceMode() == false)
			return -1;
		
		if (bestSolutionSecsOnThisAnnode == 9999)
			return -1;
		
        int secs = getSecondsElapsedSinceFirstSeenNewBlock();
        if (secs > 30)
        	return 0;

		return 30 - secs;
	}
	
	
	public Block getOurBestBlock() {
		if (currentBestBlock.get() != null)
			return currentBestBlock.get();
		
		return null;
	}
	
	
	public void sendOurBestBlockToPeer(Peer peer) {
		if (currentBestBlock.get() != null) {
			peer.printStreamMsg(Peer.streamdir.OUT_RESPONSE_SIGNAL, "processBlock", "PING BACK THIS USER WITH OUR BEST BLOCK", 0L);
			Peers.sendBlockToSpecificPeer(currentBestBlock.get(), peer);
		}
	}
	
	
	public void sendOurBestBlockBACKToPeer(JsonObject resp, Peer peer, String propname) {
		if (currentBestBlock.get() != null) {
			peer.printStreamMsg(Peer.streamdir.OUT_RESPONSE_SIGNAL, "processBlock", "SENDING RETURN BETER BLOCK BACK!", 0L);
			resp.addProperty("blockId", Convert.toUnsignedLong(currentBestBlock.get().getId()));
			resp.add(propname, currentBestBlock.get().getJsonObject());
		}
	}	
	
	public void helpOurPeers() {
		// we only get here if we beleive potentialy that we have a better one
		// we should send to all peers who are trying to give us junk
		if (this != null) {
			if (currentBestBlock.get() == null) {
				// try and catch up last real block
				if (earliest_ts_seen == 0)
					return; // we have never captured 
				
				Block lastRealBlock = ANNE.getBlockchain().getLastBlock();
				if ((futureBlockHeight - 1) != lastRealBlock.getHeight())
					return; // otherwise we might sendout blocks after a pop
				
				ArrayList<PeerImpl> peers = Peers.getNeedyPeers(lastRealBlock.getHeight(), lastRealBlock.getId());
				if (peers.size() > 0) {
				    // If multiple elements are present, sort them according to sub_solo property
					peers.sort((peer1, peer2) -> {
			            // peers with sub_solo set go to the beginning
			            if (peer1.getSubSolo() && !peer2.getSubSolo()) {
			                return -1;
			            } else if (!peer1.getSubSolo() && peer2.getSubSolo()) {
			                return 1;
			            } else {
			                return 0;
			            }
			        });
					
					for(PeerImpl pi : peers) {
						if (pi.isConsoleDebug())
							pi.printStreamSysMsg(CDEBUG.GREEN, "help peer (LATE)", "we see they need our block", "");
						Peers.sendBlockToSpecificPeer(lastRealBlock, pi);
					}
				}			
				
			} else {
			// solons, we send out only to the laggards, rather than everybody
                ArrayList<PeerImpl> peers = Peers.getNeedyPeers(this.futureBlockHeight, currentBestBlock.get().getId());

                if (peers.size() > 0) {
                    // If multiple elements are present, sort them according to sub_solo property
                    peers.sort((peer1, peer2) -> {
                        // peers with sub_solo set go to the beginning
                        if (peer1.getSubSolo() && !peer2.getSubSolo()) {
                            return -1;
                        } else if (!peer1.getSubSolo() && peer2.getSubSolo()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    });

                    for(PeerImpl pi : peers){
                        if (pi.isConsoleDebug())
                            pi.printStreamSysMsg(CDEBUG.GREEN, "help peer", "we see they need our block", "");
                        Peers.sendBlockToSpecificPeer(currentBestBlock.get(), pi);
                    }
                }
                else {
                    // we flagged them already
                    if (bFlAGGEDNEEDYPEERS == false) {
                        // this is where we need to capture peers, and mark them
                        Peers.flagInChallengedNeedyPeers(futureBlockHeight, currentBestBlock.get().getId());
                        bFlAGGEDNEEDYPEERS = true;
                    }
                }
			}
		}
	}
	
	
    public int getActualGraceSecsUsed(int h) {
		if (h == h_we_saw) {
	    	return actual_grace_secs_used;
		}
		return -1;
    }
	
    
	public synchronized Boolean testForGracePeriodEnd() {
		if (this.currentBestBlock.get() == null) {
			actual_grace_secs_used = 0;
    		return false;
		}
		
		if (BPI.isGraceMode() == false) {
			actual_grace_secs_used = 0;
    		return false;
		}
		
		if (this.bestSolutionSecsOnThisAnnode == 9999) {
			actual_grace_secs_used = 0;
    		return false; // not possible, we should always have a valid solution by now
		}
		
        int secs = getSecondsElapsedSinceFirstSeenNewBlock();
        
        if (ts_when_we_saw_it > 0) {
        	actual_grace_secs_used = timeService.getSecondsElaspsedSinceEpoch() - ts_when_we_saw_it; 
        }

		if (secs > 30) {
			CDEBUG.print2Color(CDEBUG.YELLOW, "grace period for "+ this.futureBlockHeight +" is over!", CDEBUG.GREEN, "Choose the winner!");
			NetworkParametersAnneBase.getInstance().blockLog("end grace period");
	        int gap = secs - actual_grace_secs_used;
	        String msg = "secs:"+secs+" since last block ts :: actual grace seconds used:" + actual_grace_secs_used + " time lost:" + gap;
	        NetworkParametersAnneBase.getInstance().blockLog(msg);
	        System.out.println(msg);

			if (gap > 10) {
				System.out.println("!!!! warning, gap "+gap+" :: miner " + this.currentBestBlock.get().getGeneratorId() + " or self potential timeclock issues");
			}
			
			return true;
		}
		return false;
	}
	
	
	public void removeCandidate(Block block) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		npab.blockLog("remove candidate bad block id "+block.getId());
		
    	boolean result = block.getId() == currentBestBlock.get().getId();
    	if (result == true) {
    		currentBestBlock.set(null);
    		this.bestSolutionSecsOnThisAnnode = 9999;
    		npab.blockLog("unsetting best");
    	}
    	blocks.remove(block.getId());
    	npab.blockLog("removing "+block.getId()+" from blocks array");
    	__setBestSolution();
	}
	
	
	public synchronized void acceptWinningBlock() {
		if (currentBestBlock == null || currentBestBlock.get() == null)
			return;
		
		int h = futureBlockHeight;
		long blockId =  currentBestBlock.get().getId();
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		
		try {
			long startTime = System.nanoTime();
			
			npab.blockLog("(end of round) h="+h+" accept winning block "+blockId);
			BPI.pushAndProcessBlock(currentBestBlock.get(), "NEW LIVE-MODE TOP BLOCK", true);

			long endTime = System.nanoTime();
			long duration = (endTime - startTime) / 1000000;
			
			npab.blockLog("::audit:: pushAndProcessBlock (total) "+ duration + "ms");
			
						
			BPI.clearSRG();
			BPI.incrimentLikelyLive( 3.33D, "We just accepted a block" );
			BPI.incrimentLikelySync( -3.33D, "We just accepted a new block" );
			
			if (ANNEGUI.getInstance() != null) {
				ANNEGUI.getInstance().clearForNewLiveModeBlock(h, blockId);
			}
			startTime = System.nanoTime(); // Get the start time in nanoseconds

			
			helpOurPeers();
			
			endTime = System.nanoTime(); // Get the end time in nanoseconds
			duration = (endTime - startTime) / 1000000; // Calculate the duration in milliseconds

			
			npab.blockLog("::audit::helpOurPeers "+ duration+"ms");
			
		} catch (BlockchainProcessor.BlockNotAcceptedException e) {
			// one of the blockes sent... is bad and we need to remove it, and seek out the next in queue
			removeCandidate(currentBestBlock.get());
			
			if (currentBestBlock.get() != null) {
				acceptWinningBlock();
			}
			return;
		}
		
		this.resetForNewActiveHeight(h+1);
		return;
		
	}
	
	
	public int getSecsLeftInGrace() {
    	if (BPI.isGraceMode() == false)
    		return -999;
    	if (this.earliest_ts_seen == 0)
    		return -999;
    	int sse = timeService.getSecondsElaspsedSinceEpoch();
    	int audit2 = (sse - (this.earliest_ts_seen - 30));
    	
    	return audit2;
	}
	

    public int getSecondsElapsedSinceFirstSeenNewBlock() {
    	int sse = timeService.getSecondsElaspsedSinceEpoch();
    	
    	if (earliest_ts_seen == 0) {
    		earliest_ts_seen = (int)Consts.EPOCH_BEGINNING / 1000;
    		return (sse - earliest_ts_seen);
    	}
    	// This works, but if we have all solutions in 5 seconds, for some reason the earliest_ts_seen is not good
    	// but we may still have a ss of like 205 which makes it tough
    	int audit2 = (sse - (earliest_ts_seen - 30));
    	return audit2;
    }
    
    
    public int getBestSS() {
    	return this.bestSolutionSecsOnThisAnnode;
    }

    
	/**
	 * Returns a string describing why this block shouldn't be even considered, or null if it should be considered
	 * 
	 * This WON'T pre-verify the block deadline for speed
	 */
	public String validPreCheck(Peer peer, Long block_id, Integer block_height) {
		if (block_height.equals(this.futureBlockHeight) == false) {
			if (peer != null) {
				return "Wrong height for this block candidate from " + peer.getFrenly();
			}
			return "Wrong height for this block candidate";
		}
		Block b = blocks.get(block_id);
		if (b != null) {
			return "We have this block already in this candidate round";
		}
		return null;
	}
	
	
	public synchronized void forged(Block block, int solution_seconds) {
		CDEBUG.print2Color(CDEBUG.WHITE, "forged future solution ", CDEBUG.BLUE, solution_seconds+"");
		// So we need to figure out immediately if this is superior
		// if so, we need to give it to peers right away
		// so that other peers start to cycle looking for pogressively better ones?
		// although they could start to ask nicely?
		if (bestSolutionSecsOnThisAnnode < solution_seconds) {
			NetworkParametersAnneBase.getInstance().blockLog("New forged solution");
			return;
		}
		String ret = validPreCheck(null, block.getId(), block.getHeight());
		
		if (ret != null) {
			NetworkParametersAnneBase.getInstance().blockLog("BLOCK NOT ACCEPTED :: " + ret);
			return;
		} else {	
			
			NetworkParametersAnneBase.getInstance().nbcLog(block, "adding forged candidate from this annode of ss " + solution_seconds);
		
			try {
				LD_OBJ LD1 = null;
				if (LOCKING_DEBUG.debugOn == true)
					LD1 = LOCKING_DEBUG.addSynFunc (Thread.currentThread().getName(), "LBC.forged addBlockSolution wrapper", LOCKING_DEBUG.LD_STATUS.ENTER);
				Boolean best = addBlockSolution(block, solution_seconds, null);
				if (LOCKING_DEBUG.debugOn == true)
					LD1.done();
				if (best == true) {
					Peers.sendForgedBlockToSomePeers(block);
					if (BPI.ptrToANNEGUI != null)
						BPI.ptrToANNEGUI.refreshForNewTopCandidate();
				}
			} catch (BlockchainProcessor.BlockNotAcceptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	

	public void wipeLocalSolutions() {
		
	}
	
	
	/*
	 * The thread calling addBlock will have to be in the on block lister
	 * We should sync this scope, along with "pushAndProcessBlock" !!!!
	 * 
	 * returns true if the block became our best candidate
	 */
	synchronized Boolean addBlockSolution(Block block, int claimed_solution_seconds, Peer peer) throws BlockchainProcessor.BlockNotAcceptedException {
		// so first we need to set the first seen block
		// this means we no longer defer here, we add, and resolve, and set the 
		// our state with best and blocks
		if (BPI.isLive() == false) {
			return false;	
		}

		if (block.getHeight() != futureBlockHeight) {
			return false;
		}

		if (blocks.get(block.getId()) != null) {
			// we already have this one
			return false;
		}
		LD_OBJ LD1 = null;
		if (LOCKING_DEBUG.debugOn == true)
			LD1 = LOCKING_DEBUG.addSynFunc (Thread.currentThread().getName(), "addBlockSolution", LOCKING_DEBUG.LD_STATUS.ENTER);
		Boolean best = __assessNewBlockForBest(block, claimed_solution_seconds, peer);
		
		if (LOCKING_DEBUG.debugOn == true)
			LD1.done();
		if (best == true) {
			// we were able to change the best block :)
			if (BPI.isGraceMode() == false)
				BPI.setToGraceMode(); // make sense... if we have anything valid... we are in grace mode
		} 
		return best;
	}
	
	
	// here we have to asses the block if it is better
	// return true if it was accepted as the new best in
	private Boolean __assessNewBlockForBest(Block block, int claimed_solution_seconds, Peer peer) throws BlockchainProcessor.BlockNotAcceptedException {
		int verified_solution_seconds = 0;
		verified_solution_seconds = block.getSolutionSeconds();
	
		if (verified_solution_seconds == 0) {
			try {
				Boolean result = BPI.blockService.preVerifyDeadline(block, peer);
				if (result == false)
					return false;
			} catch (BlockchainProcessor.BlockNotAcceptedException e) {
				e.printStackTrace();
				return false;
			}
			
			verified_solution_seconds = block.getSolutionSeconds();
			
			if (peer != null && claimed_solution_seconds > 0) {
				if ( verified_solution_seconds != claimed_solution_seconds) {
					// the peer is lying about his claims
					NetworkParametersAnne.getInstance().blockLog(":: peer "+peer.getFrenlyOr()+" submit a false claim h="+block.getHeight()+" id " + block.getId() + " (" + Conversions.getUnsignedString(block.getId()));
			        peer.blacklist("provided us a false block solution claim");
					return false;
				}
			}
		}
		
		// we can just add constantly to the peer the future block id
		if (peer != null)
			((PeerImpl)peer).setFuture(block.getHeight(), block.getId());
		
		if (verified_solution_seconds < 110) {
			return false;
		}

		if (blocks.get(block.getId()) == null) {
			blocks.put(block.getId(), block);
			if (CDEBUG.instance != null && CDEBUG.instance.minerStreamJTP != null)
				ANNEGUI.getInstance().getPeerConsole().refreshIfOpen();
			NetworkParametersAnne.getInstance().blockLog(":: assessing future block candidate h="+block.getHeight()+" id " + block.getId() + " (" + Conversions.getUnsignedString(block.getId()));
		}
		if (verified_solution_seconds < this.bestSolutionSecsOnThisAnnode) { // they are less, which is more better
			Block previousBest = this.currentBestBlock.get();
			this.bestSolutionSecsOnThisAnnode = verified_solution_seconds;
			this.currentBestBlock.set(block);
			NetworkParametersAnne.getInstance().blockLog(":: \u2191 this block is our top candidate! verified solution seconds: **"+verified_solution_seconds + "**");
			this.earliest_ts_seen = block.getTimestamp(); // so we KNOW by waiting for this one, we can expire say 5 mins after this???
			this.ts_when_we_saw_it = timeService.getSecondsElaspsedSinceEpoch();
			this.h_we_saw = block.getHeight();
			int slig = this.secsLeftInGrace_GUI();
			NetworkParametersAnne.getInstance().blockLog(":: \u2191 h:"+h_we_saw+" secs left in grace:" + slig + " local ts we first saw it: " + this.ts_when_we_saw_it);
			int audit_their_last_ts = block.getTimestamp();
			int audit_our_last_ts = (previousBest != null) ? previousBest.getTimestamp() : 0;
			if (previousBest != null && audit_their_last_ts >= audit_our_last_ts) {
				NetworkParametersAnne.getInstance().blockLog(":: -------------------------------- TELL JANEDOE IF YOU SEE THIS --------------------------------");
				NetworkParametersAnne.getInstance().blockLog(":: AUDIT FAIL, fork possible.  TS compare differs from acutal verified solution compare!!!");
				NetworkParametersAnne.getInstance().blockLog(":: !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}

			
			helpOurPeers();
			return true;
			
		} else if (block.getSolutionSeconds() == this.bestSolutionSecsOnThisAnnode) { // tie breaker!
			int audit_their_last_ss = block.getSolutionSeconds();
			int audit_our_last_ss = currentBestBlock.get().getSolutionSeconds();
			Long ourLastBlockId = currentBestBlock.get().getId();
			Long theirLastKnownBlockId = block.getId();
			int comparisonResult = ourLastBlockId.compareTo(theirLastKnownBlockId);

			if (audit_their_last_ss != audit_our_last_ss) {
				NetworkParametersAnne.getInstance().blockLog(":: -------------------------------- TELL JANEDOE IF YOU SEE THIS --------------------------------");
				NetworkParametersAnne.getInstance().blockLog(":: AUDIT FAIL, fork possible.  TS compare differs from acutal verified solution compare!!!");
				NetworkParametersAnne.getInstance().blockLog(":: !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}
			if (comparisonResult > 0) {
				// unusual, winner! 
				bestSolutionSecsOnThisAnnode = verified_solution_seconds;
				currentBestBlock.set(block);
				earliest_ts_seen = block.getTimestamp();
				ts_when_we_saw_it = timeService.getSecondsElaspsedSinceEpoch();
				h_we_saw = block.getHeight();
				NetworkParametersAnne.getInstance().blockLog(":: \u2191 this block " + block.getId() + " (" + Conversions.getUnsignedString(block.getId()) + ") is now our top candidate! (via BLOCKID TIE-BREAKER)");
				int slig = secsLeftInGrace_GUI();
				NetworkParametersAnne.getInstance().blockLog(":: \u2191 h:"+h_we_saw+" secs left in grace:"+slig+ " local ts we first saw it: " + ts_when_we_saw_it);
				helpOurPeers();
				return true;
			}
			else {
				// it was a tie, and we lost
				NetworkParametersAnne.getInstance().blockLog(":: \u2191 TIE-BREAKER-LOSER - this block " + block.getId() + " (" + Conversions.getUnsignedString(block.getId()) + ") loses the TIE-BREAKER");
				}

 			return false;
		} 

			NetworkParametersAnne.getInstance().blockLog(":: \u2191 (NOT A WINNER) this new block "+block.getId() +" is an inferior solution " + block.getSolutionSeconds() + " to what we already have.");
			
		return false;
	}
	
	
	
	public void getOurPrev(JsonObject response) {
		Block block = ANNE.getBlockchain().getLastBlock();
		JsonObject json = block.getJsonObject();
		response.add("missed_block", json);
		response.addProperty("prev_block_id", Convert.toUnsignedLong(block.getPreviousBlockId()));
		response.addProperty("claimed_solution_seconds", block.getSolutionSeconds());
		
		
	}
	
	
	public void getOurTop(JsonObject response, ArrayList<Long> their_list) {
		if ((currentBestBlock == null) || (currentBestBlock.get() == null))
			return;
		Block block;

		
		// get the active one
		for (Map.Entry<Long, Block> entry : blocks.entrySet()) {
		   block = entry.getValue();
		   if (block == null)
			   continue;
		   
		   if (their_list != null) {
			   if (their_list.contains(block.getId())) {
				   // they already have this one
				   continue;
			   }
		   }
		   if (block.getId() != currentBestBlock.get().getId())
			   continue;

			JsonObject json = block.getJsonObject();
			response.add("block", json);
			response.addProperty("claimed_solution_seconds", block.getSolutionSeconds());
		}
		
		if (currentBestBlock.get() != null && currentBestBlock.get().getHeight() > ANNE.getHeight()) {
			response.addProperty("future_top", Convert.toUnsignedLong(currentBestBlock.get().getId()));
			response.addProperty("future_height", futureBlockHeight);
		}
	}
	
	
	public void addInFuture(JsonObject response) {
		if (currentBestBlock == null)
			return;
		if (currentBestBlock.get() == null)
			return;

		if (currentBestBlock.get().getHeight() > ANNE.getHeight()) {
			response.addProperty("future_top", Convert.toUnsignedLong(currentBestBlock.get().getId()));
			response.addProperty("future_height", futureBlockHeight);
		}
	}
	
	
	public void addAllCandidatesJA(JsonObject request) {
	    // Create a JSON array to hold all candidates
	    JsonArray candidates = new JsonArray();

	    Block block;

	    // Iterate over all blocks
	    for (Map.Entry<Long, Block> entry : blocks.entrySet()) {
	        block = entry.getValue();
	        // Create a new JsonObject for each block
	        JsonObject jo = new JsonObject();
	        // Add blockId to the JsonObject
	        jo.addProperty("blockId", Conversions.getUnsignedString(block.getId()));
	        // Add the JsonObject to the candidates JsonArray
	        candidates.add(jo);
	    }

	    // Add the candidates JSON array to the request object
	    request.add("candidates", candidates);

	    // Include future_top only if currentBestBlock is not null
	    if (currentBestBlock.get() != null)
	    {
	            request.addProperty("future_top", Convert.toUnsignedLong(currentBestBlock.get().getId()));
	            request.addProperty("future_height", futureBlockHeight);
	    }
	    
	}
	
	

	private synchronized void __setBestSolution() {
		LD_OBJ LD1 = null;
		if (LOCKING_DEBUG.debugOn == true)
			LD1 = LOCKING_DEBUG.addSynFunc (Thread.currentThread().getName(), "__setBestSolution", LOCKING_DEBUG.LD_STATUS.ENTER);
		
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		Block block;
		// here we could be more thourogh about assessing which one is best for current annode
		// or we might avoid this approach and do it like a snake, we take a block, say 
		// we have no time to thourough work this out.  We take a block for a round
		for (Map.Entry<Long, Block> entry : blocks.entrySet()) {
		   block = entry.getValue();
		   // here we set a validity ... if the block is clearly not improved it's not assessed -- and dies
		   if (block.getSolutionSeconds() < this.bestSolutionSecsOnThisAnnode) {
			   try {
				npab.blockLog("__setBestSolution  - assess "+block.getId());
				__assessNewBlockForBest(block, block.getSolutionSeconds(), null);
			} catch (BlockchainProcessor.BlockNotAcceptedException e) {
				// serious
				e.printStackTrace();
			}	
		   }
		}	
		
		
		if (LOCKING_DEBUG.debugOn == true)
			LD1.done();
	}
	
	
	
	public void printToJPane(JTextPane pane) {
		if (CDEBUG.instance == null)
			return;
	
		// this goes into the app console at top
		if (CDEBUG.instance.minerStreamJTP != null)
			CDEBUG.instance.minerStreamJTP.setText("");
		
		StyledDocument doc = pane.getStyledDocument();
		if (doc == null)
			return;
		if (CDEBUG.instance.minerStreamJTP != null) {

		    Collection<Peer> peers = Peers.getAllPeers();
		    Boolean bHAVE = false;
		    Block currentBest = currentBestBlock.get();
		    if (currentBest != null)
		    	bHAVE = true;
			try {
				doc.insertString(doc.getLength(), "\n ---------- future candidates --------",CDEBUG.instance.yellowStyle);
				Block block;
				// get the active one
				for (Map.Entry<Long, Block> entry : blocks.entrySet()) {
				   block = entry.getValue();
				   if (block == null)
					   continue;
				   
				   doc.insertString(doc.getLength(), "\nh="+block.getHeight()+" ",CDEBUG.instance.yellowStyle);
				   if (currentBestBlock.get() != null && block.getId() == currentBestBlock.get().getId()) {
					   doc.insertString(doc.getLength(), Convert.toUnsignedLong(block.getId()),CDEBUG.instance.greenStyle);
				   } else {
					   doc.insertString(doc.getLength(), Convert.toUnsignedLong(block.getId()),CDEBUG.instance.redStyle);
				   }
				}
				doc.insertString(doc.getLength(), "\n ---------- future block --------",CDEBUG.instance.greenStyle);				
				
				
				for(Peer p : peers) {
					PeerImpl pi = (PeerImpl)p;
					if (pi == null)
						continue;
					
					doc.insertString(doc.getLength(), "\n"+pi.getFrenly(), CDEBUG.instance.blueStyle);
					
					if (pi.getFutureTop() == null) {
						doc.insertString(doc.getLength(), " (none)", CDEBUG.instance.redStyle);
						continue;
					}
	
					if (bHAVE == false || currentBest == null) {
						doc.insertString(doc.getLength(), " future h = " + pi.getFutureHeight(), CDEBUG.instance.redStyle);
						doc.insertString(doc.getLength(), " " + Convert.toUnsignedLong(pi.getFutureTop()), CDEBUG.instance.redStyle);
						continue;
					}

					if (pi.getFutureHeight() == currentBestBlock.get().getHeight()) {
						doc.insertString(doc.getLength(), " future h = " + pi.getFutureHeight(), CDEBUG.instance.greenStyle);
					} else {
						doc.insertString(doc.getLength(), " future h = " + pi.getFutureHeight(), CDEBUG.instance.redStyle);
					}
					
					if (pi.futureTopMatch(currentBestBlock.get().getId()) == true) {
						doc.insertString(doc.getLength(), " " + Convert.toUnsignedLong(pi.getFutureTop()), CDEBUG.instance.greenStyle);
					} else {
						doc.insertString(doc.getLength(), " " + Convert.toUnsignedLong(pi.getFutureTop()), CDEBUG.instance.redStyle);
					}
					int ss = pi.getFutureTopClaimedSS();
					if (ss != 0)
						doc.insertString(doc.getLength(), " claimed ss: " + ss, CDEBUG.instance.pinkStyle);
				}
				doc.insertString(doc.getLength(), "\n ---------- ****** ***** --------",CDEBUG.instance.redStyle);			
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	
}
