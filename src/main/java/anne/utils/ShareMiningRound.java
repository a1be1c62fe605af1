/*
 * Collects the share-mining submissions for one blockchain height. Two structures hold them: a map
 * with the first accepted submission per miner account id, and an ordered list of the best
 * entries, sorted by ascending solution seconds with ties going to the larger nonce. addToTop7
 * feeds both structures, and buildSMS_JsonArr relays the list to peers. When forging,
 * addShareMinersToBlock copies the list into a block's SM1-SM7 slots. For a received block,
 * auditBlockSM_onlyWorksRUNTIME and vetSMID check those slots against the list. Rounds live in a
 * caller-supplied map keyed by height, managed by getOrMakeShareMiningRound.
 */
package anne.utils;

import anne.ANNE;
import anne.ANNEGUI;
import anne.Block;
import anne.BlockchainProcessorImpl;
import anne.GeneratorImpl;
import anne.GeneratorStateWithMsg;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.Peers;

import brs.Generator;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the purpose of this class is to hold all the stuff 
 * for a given BlockchainHeight being mined among the Annodes.
 * Each block carries SM1-SM7 nids which are checked against this data.
 */
public class ShareMiningRound {    
	/**
	 * Capacity used by addToTop7 for the plain-append path. It is static and non-final, so
	 * changing it affects every round at once.
	 */
	public static int MAX_SHARE_MINERS = 7;
	/**
	 * Blockchain height this round collects for. addShareMinersToBlock and the audit compare block
	 * heights against it.
	 */
	public int height = 0;
	/**
	 * Set only by closeRound; nothing in this class reads it.
	 */
	public Boolean bCLOSE = false;
	/**
	 * Ordered candidate list. Position i feeds SM slot i+1 when forging and is compared with slot
	 * i+1 when auditing. Copy-on-write lets readers iterate without locking, and addToTop7 also
	 * synchronizes on this list while it adds, sorts and trims.
	 */
	public CopyOnWriteArrayList<GeneratorImpl.GeneratorStateImpl> share_generators_top7 = new CopyOnWriteArrayList<GeneratorImpl.GeneratorStateImpl>();
	/**
	 * Every accepted first submission per miner account id, including ones that fell out of the
	 * ordered list. It is used to reject repeats, to look up winners and to record which peers
	 * hold a submission.
	 */
	public final ConcurrentMap<Long, GeneratorImpl.GeneratorStateImpl> share_generators = new ConcurrentHashMap<Long, GeneratorImpl.GeneratorStateImpl>();
	
    
    /**
     * Returns the round for a height, creating it if absent; a height of -1 is treated as 0. Only
     * creation prunes: creating round h removes rounds h-2, h-3 and h-4 while keeping h-1. For
     * example, creating 100 drops 96, 97 and 98 but leaves 99. Looking up an existing round
     * removes nothing.
     */
    public static ShareMiningRound getOrMakeShareMiningRound( ConcurrentMap<Integer,ShareMiningRound> shared_mining_rds, int height) {
    	if (height==-1) {
    		height = 0;
    	}
    	if (shared_mining_rds.containsKey(height)) {
    		 return shared_mining_rds.get(height);
    	} else {
    		ShareMiningRound smr = new ShareMiningRound(height);
    		shared_mining_rds.put(height, smr);
    		
    		// drop older rounds
    		if (shared_mining_rds.containsKey(height-4)) {
    			shared_mining_rds.remove(height-4);
    		}
    		if (shared_mining_rds.containsKey(height-3)) {
    			shared_mining_rds.remove(height-3);
    		}
    		if (shared_mining_rds.containsKey(height-2)) {
    			shared_mining_rds.remove(height-2);
    		}
    		
    		return smr;    		
    	}
    }
    
    /**
     * Only sets the height; both collections start empty.
     */
    public ShareMiningRound (int height) {
		this.height = height;
	}
    
    
	private static Logger logger = LoggerFactory.getLogger(ShareMiningRound.class);

	
	/**
	 * Counts entries in the ordered list, not all submissions held in share_generators.
	 */
	public int getCnt() {
		return share_generators_top7.size();
	}
	
	/**
	 * Passes while history is still loading. Otherwise returns true when the block's generator id
	 * equals any non-null SM1-SM7 slot. For example, generator 42 with sm3nid 42 passes. Only the
	 * block's own slots are consulted, not this round's lists.
	 */
	public Boolean validateNoHedgePlay_LIVE(Block block) {		
		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		if (!BPI.isLive()) {
			return true;   // when history is being loaded at start-up, we will skip this validation stuff
		}
				
		Long block_winner_nid = block.getGeneratorId();
		if (block.sm1nid!=null && block_winner_nid.equals(block.sm1nid)) {
			// winner was the 1st SM in the block!
			return true;
		}
		if (block.sm2nid!=null && block_winner_nid.equals(block.sm2nid)) {
			// winner was the 2nd SM in the block!
			return true;
		}
		if (block.sm3nid!=null && block_winner_nid.equals(block.sm3nid)) {
			// winner was the 3rd SM in the block!
			return true;
		}
		if (block.sm4nid!=null && block_winner_nid.equals(block.sm4nid)) {
			// winner was the 4th SM in the block!
			return true;							
		}
		if (block.sm5nid!=null && block_winner_nid.equals(block.sm5nid)) {
			// winner was the 5th SM in the block!
			return true;								
		}
		if (block.sm6nid!=null && block_winner_nid.equals(block.sm6nid)) {
			// winner was the 6th SM in the block!
			return true;									
		}
		if (block.sm7nid!=null && block_winner_nid.equals(block.sm7nid)) {
			// winner was the 7th SM in the block!
			return true;										
		}
		
		return false;
	}

	
	/**
	 * Compares a block's SM slots with this round's ordered list, position by position. It returns
	 * true without checking when not live, when the height differs, or when all seven slots are
	 * filled but this round holds fewer than seven entries. Otherwise the first failing vetSMID
	 * returns false.
	 */
	public Boolean auditBlockSM_onlyWorksRUNTIME(Block block) {	
		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		if (!BPI.isLive()) {
			return true;   // when history is being loaded at start-up, we will skip this validation stuff
		}		
		
		// A height mismatch is logged and accepted, not rejected.
		if (this.height != block.getHeight()) {
			logger.info("this is the wrong SHAREMININGROUND {} for this block height {}",this.height, block.getHeight());
			return true;
		}
		
		if (block.sm1nid!=null && 
				block.sm2nid!=null && 
				block.sm3nid!=null && 
				block.sm4nid!=null && 
				block.sm5nid!=null &  
				block.sm6nid!=null & 
				block.sm7nid!=null) {
			
			// All 7 items exist in the block but this round holds fewer than 7,
			// e.g. when peering with only one node; accept it.
			if (this.share_generators_top7.size()<7)
				return true;
		}		
		
		// The nesting checks a later slot only when every earlier slot was present and passed. For
		// example, a null sm2nid leaves sm3..sm7 unchecked, and slots beyond the list length are
		// never compared.
		if (block.sm1nid!=null && share_generators_top7.size() >0) {
			GeneratorImpl.GeneratorStateImpl gsi = this.share_generators_top7.get(0);
			if (!vetSMID(block.sm1nid, block.sm1_ba_nid, gsi)) 
				return false;
			
			if (block.sm2nid!=null && share_generators_top7.size() >1) {
				GeneratorImpl.GeneratorStateImpl gsi2 = this.share_generators_top7.get(1);				
				if (!vetSMID(block.sm2nid, block.sm2_ba_nid, gsi2)) 
					return false;
				
				if (block.sm3nid!=null && share_generators_top7.size() >2) {
					GeneratorImpl.GeneratorStateImpl gsi3 = this.share_generators_top7.get(2);							 
					if (!vetSMID(block.sm3nid, block.sm3_ba_nid, gsi3)) 
						return false;
						
					if (block.sm4nid!=null && share_generators_top7.size() >3) {
						GeneratorImpl.GeneratorStateImpl gsi4 = this.share_generators_top7.get(3);					
						if (!vetSMID(block.sm4nid, block.sm4_ba_nid, gsi4)) 
							return false;
							
						if (block.sm5nid!=null && share_generators_top7.size() >4) {						
							GeneratorImpl.GeneratorStateImpl gsi5 = this.share_generators_top7.get(4);							
							if (!vetSMID(block.sm5nid, block.sm5_ba_nid, gsi5)) 
								return false;
								
							if (block.sm6nid!=null && share_generators_top7.size() >5) {
								GeneratorImpl.GeneratorStateImpl gsi6 = this.share_generators_top7.get(5);							
								if (!vetSMID(block.sm6nid, block.sm6_ba_nid, gsi6)) 
									return false;								
									
								if (block.sm7nid!=null && share_generators_top7.size() >6) {
									GeneratorImpl.GeneratorStateImpl gsi7 = this.share_generators_top7.get(6);							
									if (!vetSMID(block.sm7nid, block.sm7_ba_nid, gsi7)) 
										return false;									
								}								
							}			
						}
					}
				}				
			}
		}		
		
		return true;
	}
	
	/**
	 * Passes only when the entry exists, its account id equals the block's slot id, and it has a
	 * submitting annode. The block's annode id is compared only when the block carries one; a null
	 * block annode accepts any entry annode.
	 */
	public static Boolean vetSMID(Long block_smid, Long block_sm_ba_nid, GeneratorImpl.GeneratorStateImpl gsi) {
		if (block_smid==null) {
			return false; // should NOT happen, we check this before we ever call
		}		
		if (gsi==null) {
			return false;
		}
		if (gsi.getAccountId()==null) {
			return false;
		}
		if (!gsi.getAccountId().equals(block_smid)) {
			return false;
		}
		
		if (gsi.getSubmittingAnnode()==null) {
			return false;
		}
		
		if (block_sm_ba_nid!=null) {
			if (!gsi.getSubmittingAnnode().equals(block_sm_ba_nid)) {
				return false;
			}
		}
		
		
		return true;
	}
	

	/**
	 * Fills block slots SM1..SM7 from the ordered list after re-sorting it. It returns at once on
	 * a height mismatch or an empty list, and ends after slot 7 is set. It is synchronized on this
	 * round object, while addToTop7 locks the list itself.
	 */
	public synchronized void addShareMinersToBlock(Long solo_winner_nid, Block block, String WHO, int h)
	{				
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		npab.blockLog("(addShareMinersToBlock) future block (no ID yet before signing) h=" + h + " solo winner:" + Conversions.getUnsignedString(solo_winner_nid));
				
		if (h!=this.height) {
			npab.scatLogForBlock(h, null, "(addShareMinersToBlock) THIS BLOCK DOES NOT MATCH THE HEIGHT OF THIS SHARE MINING ROUND OBJECT");
			return;
		}
		
		if (share_generators_top7.size()==0) {
			npab.scatLogForBlock(h, null,"(addShareMinersToBlock) no share miners to add to block");
			return;
		}
		Collections.sort(share_generators_top7,compareBySolutionseconds);
		npab.scatLogForBlock(h, null,"(addShareMinersToBlock) share generators:" + share_generators_top7.size());
				
        // Seeded with the solo winner's unsigned id so the winner cannot also take a share slot.
        // Ids are compared as unsigned decimal strings.
        ArrayList<String> used_nid_strings = new ArrayList<String>();
        used_nid_strings.add(Convert.toUnsignedLong(solo_winner_nid));
          
        // The slot counter advances only after an entry is placed, so skipped entries do not
        // consume a slot.
        int slot = 1;    
		
		for (GeneratorImpl.GeneratorStateImpl share : share_generators_top7) {
		   	// Entries from another height are skipped without using a slot.
		   	if (share.getHeight() != this.height) {
	    		continue;
	    	}
		   	
	        String share_nid = Convert.toUnsignedLong(share.getAccountId());
	        int rnd = share.getHeightInt();
	        int secs = share.getSolutionSeconds();
	        
	        // For example, with winner 5 and list [5, 9, 11], 5 is skipped, 9 gets SM1 and 11 gets
	        // SM2.
	        if (used_nid_strings.contains(share_nid)) {
	            if (ANNE.getBlockchainProcessor().isLive()) {
	            	logger.info("(addShareMinersToBlock)  FOUL!!!!  dupe share item skipped in forge array");
	            }
	        	continue; // dupe
	        }
	        
	        if (slot==1) {
	            npab.scatLogForBlock(h, null, "sm1 print audit: " + share_nid + " secs:" + secs + " rd:" + rnd);
	            if (used_nid_strings.indexOf(share_nid)!=-1) {
	            	System.out.println("java error??");
	            	 npab.scatLog("sm1 Java error dupe found via indexOf but not with contains??? "  + share_nid);
	            	 continue;
	            }	            	            
	            // Each slot stores the account id together with the submitting annode, the pair
	            // vetSMID later checks.
	            block.setSM1(share.getAccountId(),share.getSubmittingAnnode());
	            used_nid_strings.add(share_nid);
	        } else if (slot==2) {
	            npab.scatLogForBlock(h, null, "sm2 print audit: " + share_nid + " secs:" + secs + " rd:" + rnd);
	            if (used_nid_strings.indexOf(share_nid)!=-1) {
	            	System.out.println("java error??");
	            	 npab.scatLog("sm2 Java error dupe found via indexOf but not with contains??? "  + share_nid);
	            	 continue;
	            }	            
	            
	            block.setSM2(share.getAccountId(),share.getSubmittingAnnode());
	            used_nid_strings.add(share_nid);
	        } else if (slot==3) {
	            npab.scatLogForBlock(h, null, "sm3 print audit: " + share_nid + " secs:" + secs + " rd:" + rnd);
	            if (used_nid_strings.indexOf(share_nid)!=-1) {
	            	System.out.println("java error??");
	            	 npab.scatLogForBlock(h, null, "sm3 Java error dupe found via indexOf but not with contains??? "  + share_nid);
	            	 continue;
	            }	            
	            
	            block.setSM3(share.getAccountId(),share.getSubmittingAnnode());
	            used_nid_strings.add(share_nid);
	        } else if (slot==4) {
	            npab.scatLogForBlock(h, null, "sm4 print audit: " + share_nid + " secs:" + secs + " rd:" + rnd);
	            if (used_nid_strings.indexOf(share_nid)!=-1) {
	            	System.out.println("java error??");
	            	npab.scatLogForBlock(h, null, "sm4 Java error dupe found via indexOf but not with contains??? "  + share_nid);
	            	continue;
	            }	            
	            block.setSM4(share.getAccountId(),share.getSubmittingAnnode());
	            used_nid_strings.add(share_nid);
	        } else if (slot==5) {
	            npab.scatLogForBlock(h, null, "sm5 print audit: " + share_nid + " secs:" + secs + " rd:" + rnd);
	            if (used_nid_strings.indexOf(share_nid)!=-1) {
	            	System.out.println("java error??");
	            	npab.scatLogForBlock(h, null, "sm5 Java error dupe found via indexOf but not with contains??? "  + share_nid);
	            	continue;
	            }	            
	            
	            block.setSM5(share.getAccountId(),share.getSubmittingAnnode());
	            used_nid_strings.add(share_nid);
	        } else if (slot==6) {
	            npab.scatLogForBlock(h, null,"sm6 print audit: " + share_nid + " secs:" + secs + " rd:" + rnd);
	            if (used_nid_strings.indexOf(share_nid)!=-1) {
	            	System.out.println("java error??");
	            	npab.scatLogForBlock(h, null, "sm6 Java error dupe found via indexOf but not with contains??? "  + share_nid);
	            	continue;
	            }	            
	            
	            block.setSM6(share.getAccountId(),share.getSubmittingAnnode());
	            used_nid_strings.add(share_nid);	            
	        }   else if (slot==7) {
	            npab.scatLogForBlock(h, null,"sm7 print audit: " + share_nid + " secs:" + secs + " rd:" + rnd);
	            if (used_nid_strings.indexOf(share_nid)!=-1) {
	            	System.out.println("java error??");
	            	npab.scatLogForBlock(h, null, "sm7 Java error dupe found via indexOf but not with contains??? "  + share_nid);
	            	continue;
	            }	            
	            
	            block.setSM7(share.getAccountId(),share.getSubmittingAnnode());
	            used_nid_strings.add(share_nid);	
	           
	            // The method ends here once slot 7 is filled, so later list entries are ignored.
	            return; // 7 is max.  Full and final
	        }
	        
			slot++;
			if (slot>7) {		        
				npab.scatLogForBlock(h, null, "YOU SHOULD NEVER SEE THIS IN THE LOG"); // max 7
				break;
			}
		}
		
	}
	
	/**
	 * True only if this miner had a submission accepted into the full map this round, whether or
	 * not it is still in the ordered list.
	 */
	public Boolean winnerWasAKnownShare(Long solo_miner_nid) {
		if (share_generators.size()==0) {
			return false;
		}
		return share_generators.containsKey(solo_miner_nid);
	}
	
	/**
	 * Records that a peer address already holds this miner's submission, so buildSMS_JsonArr skips
	 * that peer. Unknown miners are ignored.
	 */
	public void setPeerHasIt(String peerAnnouncedAddr, Long sm_nid) {
		if (share_generators.containsKey(sm_nid)==false) {
			return;
		}
		GeneratorImpl.GeneratorStateImpl doc = share_generators.get(sm_nid);
		doc.addPeerHasIt(peerAnnouncedAddr);
	}
	
	
	/**
	 * Accepts one share submission. New entries go into the ordered list: appended while below
	 * MAX_SHARE_MINERS, otherwise appended, sorted, and cut back to the first eight once the list
	 * reaches nine. A submission is returned as accepted (state, null message) or rejected (null
	 * state, message).
	 */
	public GeneratorStateWithMsg addToTop7(
			Peer peer, 
			GeneratorImpl gi,
			GeneratorImpl.GeneratorStateImpl sms,
			JsonArray smYDNA) {
         long before = System.nanoTime();
                		   
        // we are not worrying about dupes since the ShareMiningRound is just from this round height
        // items are kept in order of ss and if there is a tie -- biggest nonce wins
        
        if (sms==null) { 
        	GeneratorStateWithMsg gswm = new GeneratorStateWithMsg(null,"sms was null");
        	return gswm;
        }
                 
        Long share_miner_nid = sms.getAccountId();              
        
        // putIfAbsent: the first submission of a miner in this round is kept,
        // later ones from the same miner are not accepted
        GeneratorImpl.GeneratorStateImpl existing = share_generators.putIfAbsent(share_miner_nid, sms);
        if (existing!=null) {                  
        	
        	if (peer!=null) {
        		existing.addPeerHasIt(peer.getAnnouncedAddress());
        	}
        	// smYDNA is dereferenced here, so callers must pass a non-null array. Its addresses
        	// are recorded as holders of the existing entry.
        	if (smYDNA.size() > 0) {     
        		for ( JsonElement element : smYDNA) {            
        			if (element == null) {
        				continue;
        			}
        			String name = JSON.getAsString(element);
        			existing.addPeerHasIt(name);
        		}
        	}
        	
        	// The map is read again only to report the stored entry's height in the message.
        	GeneratorImpl.GeneratorStateImpl gsi =  share_generators.get(share_miner_nid);
            GeneratorStateWithMsg gswm = new GeneratorStateWithMsg(null,"miner " + Convert.toUnsignedLong(share_miner_nid) + " already submit a SM on this annode this round. sms h="+sms.getHeight() + " audit h="+gsi.getHeight());
            return gswm;            
        }
        
        
    	// The sender is recorded as a holder so later relaying skips it.
    	if (peer!=null) {
    		sms.addPeerHasIt(peer.getAnnouncedAddress());
    	}
        boolean addedToTop7 = false;
         
        // Holding the list lock keeps the add, sort and trim steps of concurrent submissions from
        // interleaving.
        synchronized(this.share_generators_top7) {
	        	
        	if (share_generators_top7.size()<MAX_SHARE_MINERS) {
        		share_generators_top7.add(sms);
        		addedToTop7 = true;
        	} else {
                // the list is full: add the new one, sort by solution seconds
                // (same ss -> biggest nonce first) and trim the list
                
                share_generators_top7.add(sms);
                
                Collections.sort(share_generators_top7,compareBySolutionseconds);    
                // Example: seven entries plus a new one gives eight, and all are kept. At nine,
                // the slowest entry (most seconds, or the smaller nonce on a tie) is dropped, and
                // addedToTop7 reports whether the new entry survived. The list can therefore hold
                // eight entries, while forging and relaying use at most seven.
                if (share_generators_top7.size()>=9) {                	      
                	List<GeneratorImpl.GeneratorStateImpl> firstEight = new ArrayList<GeneratorImpl.GeneratorStateImpl>(share_generators_top7.subList(0, 8));
                	share_generators_top7.clear();
                	share_generators_top7.addAll(firstEight);
                	addedToTop7 = share_generators_top7.contains(sms);
                } else {
                	// if there are fewer than 9 we can keep em all                    
                	addedToTop7 = true;
                }
            }
            
            // This re-sort also covers the plain-append path, which does not sort on its own.
            if (share_generators_top7.size()>1) {
            	Collections.sort(share_generators_top7,compareBySolutionseconds);
            } 
        } // end synchronized
                
        // The peer console is refreshed only when the debug miner stream pane exists.
        if (CDEBUG.instance!=null) {
	        if (CDEBUG.instance.minerStreamJTP!=null) {				
	    		ANNEGUI.getInstance().getPeerConsole().refreshIfOpen();
			}
        }
        // Local submissions (no peer) get logging, holder recording, the listener event and a
        // possible rejection message; peer-relayed ones skip this block.
        if (peer==null) {
            
            Long sa = sms.getSubmittingAnnode();
            String sa_str="";
            if (sa!=null) {
            	sa_str = Conversions.getUnsignedString(sms.getSubmittingAnnode());
            }            
            
            String frenly = "";
            if (addedToTop7) {
            	if (smYDNA.size() > 0) {     
	        		for ( JsonElement element : smYDNA) {            
	        			if (element == null) {
	        				continue;
	        			}
	        			String name = JSON.getAsString(element);
	        			sms.addPeerHasIt(name);
	        		}
	        	}
            	
            	logger.info(frenly + " SM submission h="+ sms.getHeight() + " miner:" + sms.getAccountId() + " " + sms.getSolutionSeconds() + "secs BA " + sa_str);
            	// MINING_SHARE_SUBMITTED fires only here, for a local submission that was kept.
            	gi.listeners.notify(sms, Generator.Event.MINING_SHARE_SUBMITTED);
            	return new GeneratorStateWithMsg(sms, null);
            } else {
            	logger.info(frenly + " SM submission h="+ sms.getHeight() + " miner:" + sms.getAccountId() + " " + sms.getSolutionSeconds() + "secs BA " + sa_str);
            	return new GeneratorStateWithMsg(null,"not in our top 7 submissions, not accepting.");            		
            }            	   
        }
        
        // A peer-relayed submission is reported as accepted even if it was trimmed from the list;
        // it still stays in share_generators.
        GeneratorStateWithMsg gswm = new GeneratorStateWithMsg(sms,null);
        return gswm;  
	}
	

	/**
	 * Example: (10s, n=3), (10s, n=8), (7s, n=1) sorts to (7s, 1), (10s, 8), (10s, 3). Using
	 * compareTo instead of subtraction avoids overflow.
	 */
	public Comparator<GeneratorImpl.GeneratorStateImpl> compareBySolutionseconds = new Comparator<GeneratorImpl.GeneratorStateImpl>() {
	    @Override
	    public int compare(GeneratorImpl.GeneratorStateImpl o1, GeneratorImpl.GeneratorStateImpl o2) {
	      
	      int val =  Integer.valueOf(o1.getSolutionSeconds()).compareTo(o2.getSolutionSeconds());
	      
	      if (val==0) {
	    	  return Long.valueOf(o2.getNonce()).compareTo(Long.valueOf(o1.getNonce())); // note it is reversed: biggest nonce first
	      } else {
	    	  return val;
	      }          
	    }
    };

	
    /**
     * Removes the first list entry with the given account id, leaving share_generators untouched.
     * The iterator walks a copy-on-write snapshot, so removing inside the loop does not throw. Log
     * lines appear only while live.
     */
    public void removeTop7ByShareMinerNid(Long share_miner_nid) {    	        
    	// go find Top7 with this address
        if (ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(removeTop7ByShareMinerNid) nid {}",share_miner_nid);
        }
    	Iterator<GeneratorImpl.GeneratorStateImpl> iterator = share_generators_top7.iterator();
	   	 while (iterator.hasNext()) {
	   		 GeneratorImpl.GeneratorStateImpl share = iterator.next();	   		 
	   		 // Each entry's account id must be non-null for this comparison.
	   		 if (share.getAccountId().equals(share_miner_nid)) {
	   			 
	   			if (ANNE.getBlockchainProcessor().isLive()) {
	            	logger.info("removed top7 entry");
	            }
	     	   	share_generators_top7.remove(share);
	     	   	return;
	   		 }
	   	 }		
	   	if (ANNE.getBlockchainProcessor().isLive()) {
        	logger.info("(removeTop7ByShareMinerNid) DID NOT FIND nid {} in top7",share_miner_nid);
        }
    }
    	
    
    /**
     * If the solo block winner also submitted a share this round, the share is dropped from both
     * the map and the ordered list, so it cannot also take a share slot.
     */
    public void SOLOMinerOverrideCheck(Long solo_miner_nid) {
    	if (share_generators.size()==0) {
    		return;
    	}
    	if (share_generators.containsKey(solo_miner_nid)) {
    		share_generators.remove(solo_miner_nid);
    		
    		// go find Top7 with this address
    		removeTop7ByShareMinerNid(solo_miner_nid);
    	}    	    	
    }
    
    /**
     * Returns the last list entry, which after sorting is the slowest kept submission, or null
     * when the list is empty.
     */
    public GeneratorImpl.GeneratorStateImpl getLastValidItem() {
    	if (share_generators_top7.size()>0) {
    		return share_generators_top7.get(share_generators_top7.size()-1);
    	} else {
    		return null;
    	}
    }          
    
    /**
     * Returns -1 for an empty list, otherwise that last entry's solution seconds.
     */
    public int getLastSS() {
    	GeneratorImpl.GeneratorStateImpl gsi = getLastValidItem();
    	if (gsi==null) {
    		return -1;
    	}
    	
    	return gsi.getSolutionSeconds();
    }
	
	/**
	 * Appends the ordered list to the pane's document as colored lines numbered from 1. It does
	 * nothing unless the debug instance and its miner stream pane exist. Insertion errors are
	 * printed, not rethrown.
	 */
	public void printToJPane(JTextPane pane) {	    
	      if (CDEBUG.instance==null) {	  
	    	  return;
	      }
	      
	      
	      StyledDocument doc = pane.getStyledDocument();
	      if (doc==null) {
	    	  return;
	      }
	      	      
	      if (CDEBUG.instance.minerStreamJTP==null) {	   	    	   
	    	  return;
	      }
	      	          	      
	      try {
	      	doc.insertString(doc.getLength(), "\n ---------- share mine submissions --------", CDEBUG.instance.redStyle);

	      	for (int i = 0 ; i < share_generators_top7.size() ; i++) {
	      		GeneratorImpl.GeneratorStateImpl sms =  share_generators_top7.get(i);
	      		if (sms!=null) {
	      			doc.insertString(doc.getLength(), "\n#" + (i+1) + " h = "+ sms.getHeight(), CDEBUG.instance.greenStyle);		
		      		doc.insertString(doc.getLength(), " " + Convert.toUnsignedLong(sms.getAccountId()), CDEBUG.instance.blueStyle);		      		
		      		doc.insertString(doc.getLength(), " SA: " + (sms.getSubmittingAnnode()!=null ? Convert.toUnsignedLong(sms.getSubmittingAnnode()) : ""), CDEBUG.instance.orangeStyle);
		      		doc.insertString(doc.getLength(), " ss: " + sms.getSolutionSeconds(), CDEBUG.instance.blueStyle);
	      		}	      		
	      	}
	      	 
	      } catch (BadLocationException e1) {	    		
			e1.printStackTrace();
		}
	}
	
	
	 /**
	  * Builds the JSON array of submissions to relay to one peer, drawn from the first seven list
	  * positions; a null peer yields an empty array. An entry is skipped when its height is more
	  * than one away from the peer's last known height or last known common height. For example, a
	  * share at 100 is not sent to a peer at 102. Entries the peer already holds are skipped too.
	  */
	 public JsonArray buildSMS_JsonArr(Peer peer) {         
         
         JsonArray ja = new JsonArray();         
         if (peer==null) {
        	 return ja;
         }
         for (int i = 0 ; i < Math.min(7, share_generators_top7.size()) ; i++) {
        	 
        	// only send to a peer whose last known height and last known common height
        	// are within one of the share's height
        	
           GeneratorImpl.GeneratorStateImpl sm =  share_generators_top7.get(i);      
           JsonObject sm_element = new JsonObject();
           
           if (peer!=null) {
	           if (Math.abs(sm.getHeightInt() - peer.getLastKnownHeight()) >1) {
	        	   continue;
	           }
			}
           if (peer!=null) {
	           if (Math.abs(sm.getHeightInt() - peer.getLastKnownCommonHeight()) >1) {
	        	   continue;
	           }
           }
           
           if (peer!=null) {
	           if (sm.peers_that_have_it.contains(peer.getAnnouncedAddress())) {
	        	   // he already has it
	        	   continue;
	           }
           }
           
           sm_element.addProperty("shared_miner_nid", Convert.toUnsignedLong(sm.getAccountId()));
           sm_element.addProperty("sm_blockchainHeight",sm.getHeightInt());
           sm_element.addProperty("nonce",sm.getNonce());
           sm_element.addProperty("solution_seconds",sm.getSolutionSeconds());
           sm_element.addProperty("public_key",Convert.toHexString(sm.getPublicKey())); 
           sm_element.addProperty("submitting_annode",Convert.toUnsignedLong((sm.getSubmittingAnnode()))); 
           
           sm_element.addProperty("sig_hex",sm.getSigHex());           
           // lastSSOnList and ssCnt describe the round the share itself points to through
           // getShareMiningRound, read from that round's last entry and count.
           sm_element.addProperty("lastSSOnList",sm.getShareMiningRound().getLastValidItem().getSolutionSeconds());
           sm_element.addProperty("ssCnt", sm.getShareMiningRound().getCnt());        	                      	           

           // The array carries the known holders plus this node's and the receiver's addresses, so
           // the receiver and its later recipients skip those peers.
           JsonArray smYDNA  = new JsonArray();
		   for (int ii =0 ; ii < sm.peers_that_have_it.size() ; ii++ ) {
			   smYDNA.add(sm.peers_that_have_it.get(ii));			   
		   }		   		   		   
		   	
		   // we add my announcement and the receiving peer's to the list of peers that have it
		   smYDNA.add(Peers.getMyAddress());
		   smYDNA.add(peer.getAnnouncedAddress());
		   
		   sm_element.add("smYDNA",smYDNA);
                                 
           ja.add(sm_element);                 
           if (ja.size()>=7) { 
        	   return ja;
           }
         }
         
         return ja;
	}

	
	/**
	 * Only sets the flag; the round stays fully usable afterwards.
	 */
	public void closeRound() {
		this.bCLOSE = true;
	}		
	
}
