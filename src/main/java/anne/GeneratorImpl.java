/*
 * Collects mining submissions and turns them into forged blocks. Solo nonces arrive through
 * addNonce and addNonceX, are scored by GeneratorStateImpl into solution seconds and kept in the
 * generators map keyed by account id. A scheduled task from generateForBlockchainProcessor walks
 * that map, drops stale entries and calls forge once a solution's time has come. Share nonces,
 * local or from peers, are checked for height, signature, claimed seconds and solo clash, then
 * filed into a ShareMiningRound per height in shared_mining_rds, and MINING_SHARE_SUBMITTED
 * listeners relay them to peers. setPtrs must run before any nonce is scored, since scoring reads
 * BPI and propertyService.
 */
package anne;

import anne.crypto.Crypto;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.DBHelper;
import anne.utils.MinerUtils;
import anne.utils.ShareMiningRound;
import anne.utils.THEFIXER;

import annej.crypto.AnneCrypto;

import brs.Account;
import brs.Blockchain;
import brs.BlockchainProcessor;
import brs.Generator;
import brs.props.PropertyService;
import brs.services.AccountService;
import brs.services.TimeService;
import brs.util.Convert;
import brs.util.JSON;
import brs.util.Listener;
import brs.util.Listeners;
import brs.util.ThreadPool;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generator whose hit and deadline methods are overridable; MockGenerator at the end replaces them
 * with a configured value while keeping the rest of the flow.
 */
public class GeneratorImpl implements Generator {

    private static final Logger logger = LoggerFactory.getLogger(GeneratorImpl.class);


    /**
     * Listeners to generator search etc
     */
    public final Listeners<GeneratorState, Event> listeners = new Listeners<>();
    public Listeners<GeneratorState, Event> getListeners() {
        return listeners;
    }

    /**
     * "active" nonce submitters
     */
    private final ConcurrentMap<Long, GeneratorStateImpl> generators = new ConcurrentHashMap<>();
    /**
     * Drops every solo submission, so the forging task has nothing to forge until new nonces
     * arrive; the forging task also calls this when a forge is refused.
     */
    public void wipe_generators() {generators.clear();};
    
    /**
     * "active" nonce submitters cooperating with share mining system
     */
    private final ConcurrentMap<Integer, ShareMiningRound> shared_mining_rds = new ConcurrentHashMap<>();
    public ShareMiningRound currentShareMiningRound;
    /**
     * Forgets every round and the share submissions held in it.
     */
    public void wipe_shared_rds() {shared_mining_rds.clear();};
    
    /**
     * This is Anne crypto..
     */
    private final annej.crypto.AnneCrypto anneCrypto;

    private final Blockchain blockchain;
    private final TimeService timeService;
    public BlockchainProcessorImpl BPI = null; // set through setPtrs or lazily
    public PropertyService propertyService = null;
    
    
    /**
     * Only anneCrypto, blockchain and timeService are kept; accountService is not stored. BPI and
     * propertyService stay null until setPtrs, so setPtrs must run before any nonce is scored.
     */
    public GeneratorImpl(Blockchain blockchain, AccountService accountService, TimeService timeService) {
        this.anneCrypto = AnneCrypto.getInstance();
        this.blockchain = blockchain;
        this.timeService = timeService;
        
        // FIRE UP THREAD THAT DISPATCHES SHARE MINING SUBMISSIONS
        listeners.addListener(generator -> new Thread(() -> {
                // Each MINING_SHARE_SUBMITTED event starts its own thread, so relaying a share
                // never blocks the code that notified; the cast expects only GeneratorStateImpl
                // objects to be sent with this event.
                GeneratorStateImpl gen = (GeneratorStateImpl) generator;
                sendShareMinersToPeers(gen);
            }).start(), Event.MINING_SHARE_SUBMITTED);
        
    }
    
    /**
     * Wires in the processor and properties that GeneratorStateImpl reads for the network name,
     * grace mode, best-solution bookkeeping and the lateness test.
     */
    public void setPtrs( BlockchainProcessorImpl BPI, 
            PropertyService propertyService ) {
        this.BPI = BPI;
        this.propertyService = propertyService;
    }

    /**
     * UTILITY FUNC
     * send to peers any share miner submission
     * at this point it has been received from a peer or entered locally
     * 
     * @param gs
     */
    public void sendShareMinersToPeers(GeneratorStateImpl gs) {
        // BPI can still be null when this runs on a listener thread before setPtrs, so it is
        // fetched from ANNE and cached in the field.
        if (BPI == null) BPI = ANNE.getBlockchainProcessor();
        if (!BPI.isLive()) return; // won't allow sub-forgers until this guy is live.
        
        // data
        GeneratorStateImpl sms = gs;

        // Prepare a request, add any other parameters
        JsonObject request = new JsonObject();
        // Target height of the submission; it goes into the request and also picks peers whose
        // last known height is exactly one below it.
        int h = sms.getHeightInt();

        // state pairs
        request.addProperty("requestType", "pushShareMinerSubmission");
        request.addProperty("shared_miner_nid", Convert.toUnsignedLong(sms.getAccountId()));
        request.addProperty("sm_blockchainHeight", h);
        request.addProperty("last_block_id",BPI.getLastBlockIdUnsignedString());
        request.addProperty("nonce",sms.getNonce());
        request.addProperty("solution_seconds",sms.getSolutionSeconds());
        request.addProperty("public_key",Convert.toHexString(sms.getPublicKey()));
        request.addProperty("submitting_annode", Convert.toUnsignedLong( sms.getSubmittingAnnode()) );
        request.addProperty("sig_hex", sms.getSigHex());  
        
        // round summary so peers can run a simple check
        request.addProperty("lastSSOnList", sms.getShareMiningRound().getLastValidItem().getSolutionSeconds() );
        request.addProperty("ssCnt", sms.getShareMiningRound().getCnt() ); // ...for verification !
        
        List<Future<JsonObject>> expectedResponses = new ArrayList<>();
        ArrayList<Peer> allPeersWeWant = new ArrayList<Peer>();
        // Peers are skipped if they already hold it, have their mempool off, are not eligible for
        // sending, or sit at another height. Example: for h = 501 only peers reporting last known
        // height 500 qualify.
        for (Peer peer : Peers.getActiveLIVEMODEPeers()) {

        	// DON'T SEND IT TO PEERS THAT HAVE IT ALREADY
            if (sms.peerHasIt(peer.getAnnouncedAddress())) continue;

            if (!((PeerImpl)peer).bMEMPOOL_ON) continue;
            if (!Peers.peerIsEligibleForSending(peer,false)) continue;
            
            // don't send it to peers that aren't close enough
            if ( h != peer.getLastKnownHeight() + 1 ) continue;
           
            
            // the eligible ones are added to a list
            allPeersWeWant.add(peer);
        }

        
        // the list is sorted, with
        // solo subscribed peers getting priority in the list (first)
        allPeersWeWant.sort((peer1, peer2) -> {
            // subSolo peers sort first; ties return 0 and List.sort is stable, so the active-peer
            // order is otherwise kept.
            if (peer1.getSubSolo() && !peer2.getSubSolo()) {
                return -1;
            } else if (!peer1.getSubSolo() && peer2.getSubSolo()) {
                return 1;
            } else {
                return 0;
            }
        });

        // peers that already have this submission
        JsonArray smYDNA = new JsonArray();
        // The holder list is copied at this point, so peers that accept during the send loop below
        // are not in this request's smYDNA.
        for(int i=0; i<sms.peers_that_have_it.size(); i++) { 
            smYDNA.add(sms.peers_that_have_it.get(i) );
        }
        request.add("smYDNA",smYDNA);
        
        // prepare our payload..
        JsonElement jsonRequest = JSON.prepareRequest(request,BPI.getANNODEMODE(),propertyService.getInt(Props.P2P_PORT));
        for (Peer peer : allPeersWeWant) {
            final JsonElement peerRequest = jsonRequest;
            // get() blocks right after submit, so peers are contacted one after another; the pool
            // of ten only moves the network call off this thread.
            Future<JsonObject> futureResponse = sharedMiningSendingService.submit(() -> peer.send(peerRequest));
            expectedResponses.add(futureResponse);
            try {
                JsonObject response = futureResponse.get();
                // Only a non-null reply without an error field marks the peer as a holder; a reply
                // that also carries mempool_off switches the peer off, so the bMEMPOOL_ON filter
                // skips it next time.
                if (response != null && response.get("error") == null) {
                    sms.addPeerHasIt(peer.getAnnouncedAddress());
                    if ( response.get("mempool_off") != null ) ((PeerImpl)peer).setMempoolOn(false); // peer will not mempool
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still carries on with the next peer.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                logger.debug("(sendShareMinersToPeers) Error", e);
            }
        }
        
        expectedResponses.clear();
        
    }
    /**
     * Static, so one pool of ten threads serves every instance.
     */
    private static final ExecutorService sharedMiningSendingService = Executors.newFixedThreadPool(10);
    
    
    /**
     * Gets or creates the share mining round for a height
     * @param futureHeight height of the round, the next block if null
     * @return the round
     */
    @Override
    public ShareMiningRound getOrMakeShareMiningRound(Integer futureHeight) {
        // Null means the next block: with last height 900 the round for 901 is returned.
        if (futureHeight == null) {
            futureHeight = BPI.getLastHeight()+1;
        }
        return ShareMiningRound.getOrMakeShareMiningRound(shared_mining_rds, futureHeight);
    }
    // gets (or creates) the round for the given height
    public ShareMiningRound justGetMiningRound(Integer actualHeightOfRound) {
       
        // Unlike getOrMakeShareMiningRound, the height is used exactly as given, with no null
        // default.
        return ShareMiningRound.getOrMakeShareMiningRound(shared_mining_rds, actualHeightOfRound);
    }
    
    
    /**
     * store shared miner information into a round by height
     * @param peer peer the submission came from, null if local
     * @param sms the share miner submission
     * @param smYDNA addresses the submission has passed through
     * @return result of adding to the round
     */
    public GeneratorStateWithMsg addShareMinerToRound(Peer peer,GeneratorStateImpl sms, JsonArray smYDNA) {
    	// The cast matches the map's Integer keys. The round is attached to the submission before
    	// addToTop7, so later relaying can read its summary.
    	int futureHeight = (int) sms.getHeight();
    	ShareMiningRound smr = getOrMakeShareMiningRound(futureHeight);
    	sms.setShareMiningRd(smr);
    	return smr.addToTop7(peer,this,sms,smYDNA);
    }
    public void closeSharedMiningRound(int actualHeight) {
    	// Looks the round up by its own height, not by the next block.
    	ShareMiningRound smr = justGetMiningRound(actualHeight);
    	smr.closeRound();
    }
    
    
    private Runnable generateBlockThread(BlockchainProcessor blockchainProcessor) {
    	// Fetched once when the task is built and reused by every run.
    	NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    	
        return () -> {
        // Don't  allow this if the chain is scanning
        if(blockchainProcessor.isScanning()) {
                return;
        }
        // nothing to do while bricked
        if (npab.isBricked()) return; 
        try {
            // The tip and its height are read once per run, so a block arriving mid-loop is only
            // seen on the next run.
            Block currentBlock = blockchain.getLastBlock();
            long currentChainHeight = currentBlock.getHeight();
            // Entries are removed through this iterator, which ConcurrentHashMap allows while
            // other threads add nonces.
            Iterator<Map.Entry<Long, GeneratorStateImpl>> it = generators.entrySet().iterator(); // anyone submitting this block
            
            while (it.hasNext() && 
            		!Thread.currentThread().isInterrupted() && 
            		ThreadPool.running.get()) 
            {
                // Rechecked for each entry, so bricking stops forging in the middle of a pass.
                if (npab.isBricked()) return; 

                Map.Entry<Long, GeneratorStateImpl> entry = it.next();
                GeneratorStateImpl thegen = entry.getValue();
                // A generator only stays if it targets height current + 1 and was built on the
                // current last block; any other height is removed as obsolete.
                if(currentChainHeight + 1 == thegen.getHeight()) {
                    if(currentBlock.getId() == thegen.getPrevBlockId()) {
                        // Skips forging when this solution is more than one second worse than the
                        // best known. Example with bestSS 140: 141 may forge, 142 waits and stays
                        // in the map.
                        if ( thegen.solution_seconds > this.BPI.getLBC().getBestSS()+1 ) {
                            // a better solution is already known
                        } else {
                        	// ensure we are not sending more than once
                        	if (!thegen.handled) thegen.forge(blockchainProcessor);
                        }
                    } else {
                        // generator was built on a different previous block
                        it.remove();
                        // Ends the pass at the first entry built on another block; the remaining
                        // entries are checked on the next run.
                        break;
                    }
                } else {                 
                    it.remove(); //Delete obsolete generators
                }
            }
        } catch(BlockchainProcessor.BlockNotAcceptedException exception) {
            logger.debug("Error in block generation thread", exception);
            // A refused forge clears every solo submission, not just the one that failed.
            wipe_generators();
        }
        
        };
    }

    // THIS IS THE STARTER FOR THE GENERATOR
    @Override
    public void generateForBlockchainProcessor(ThreadPool threadPool, BlockchainProcessor blockchainProcessor) {
        // Hands the task to the pool under the name GenerateBlocks with a 500 ms timing.
        threadPool.scheduleThread("GenerateBlocks", generateBlockThread(blockchainProcessor), 500, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean addListener(Listener<GeneratorState> listener, Event eventType) {
        return listeners.addListener(listener, eventType);
    }

    @Override
    public boolean removeListener(Listener<GeneratorState> listener, Event eventType) {
        return listeners.removeListener(listener, eventType);
    }
    
    /**
     * Takes a share nonce entered on this node. It is refused unless the node is live, unless the
     * next block is a share block and unless it targets that next block. Current height divisible
     * by 5 means the next, e.g. 501, is solo only, matching the rule in
     * calculateANNEDeadline_SMRULES. The signature must cover account and height, and the account
     * must not be in the solo map.
     */
    @Override
    public GeneratorStateWithMsg addShareNonce(Long nonce, byte[] publicKey, String sigHex, int submission_height) {
        
        // Get BlockchainProcessor Instance
        BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
        if (!bpi.isLive()) {
            return new GeneratorStateWithMsg(null,
                    "This ANNODE can't accept share mining until it is back in ANNODE_LIVE_MODE");
        }
        if (ANNE.getHeight()%5==0) return new GeneratorStateWithMsg(null,"Not a SM block.");
        if (ANNE.getHeight()+1 != submission_height ) return new GeneratorStateWithMsg(null,"The next block is not "+submission_height);
        
        // ID
        byte[] publicKeyHash = Crypto.sha256().digest(publicKey);
        // The account id comes from the SHA-256 of the public key, the same derivation addNonceX
        // and addShareNonceFromPeer use, so the solo and share maps agree on keys.
        long id = Convert.fullHashToId(publicKeyHash);
        
        // Create the generator state and submit the nonce
        GeneratorStateImpl submission = new GeneratorStateImpl(
             null, nonce, publicKey, id, blockchain.getLastBlock().getId());
        // When this node's id equals the miner's account, setSubmittingAnnode leaves the field
        // unset.
        submission.setSubmittingAnnode( NetworkParametersAnneBase.getInstance().getNodeAccountId() );
        
        
        Long startest = System.nanoTime();
        if (!submission.setAndVerifySigHex(sigHex)) {
        	logger.debug("validation of SM sighex failed");
        	CDEBUG.printf(CDEBUG.RED, "validation of SM sighex failed id:"+id);
        	return new GeneratorStateWithMsg(null,"Validation of SM sighex failed");
        }

        // is this account already mining in SOLO mode?  If so, they can't share mine.  It's either/or.
        // XXXX this won't check if they are on another round.
        GeneratorStateImpl curSoloGen = generators.get(id);
        if (curSoloGen != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Account {} is already SOLO mining this block, solution_seconds {} seconds",
                        Convert.toUnsignedLong(id));
            }
            return new GeneratorStateWithMsg(null,"This account is already SOLO mining.  No dice, paco.");
        }
        
        // ADD IN THE ORIGIN DNA (tracking list of addresses the submission passed through)
        JsonArray yDNA = new JsonArray();
        // The tracking array starts with our own address, as the submission begins here.
        yDNA.add(Peers.getMyAddress());
        
        System.out.println("inner time test: "+(System.nanoTime()-startest));
        
        // ADD THEM TO THE CURRENT ROUND, opening it if needed
        GeneratorStateWithMsg gs = addShareMinerToRound(null, submission, yDNA);
        return gs;
         
    }
    
    /**
     * Peer counterpart of addShareNonce, where every refusal returns null instead of a message.
     * Claims under 50 are refused first. Height is compared against the last sync cache height,
     * not the ANNE height. Solution seconds are recomputed from the nonce, so any claim that
     * differs is dropped before the signature is checked.
     */
    @Override
    public GeneratorStateWithMsg addShareNonceFromPeer(
    		Peer peer, 
    		Long submitting_annode,
    		Long nonce, 
    		byte[] publicKey, 
    		String sigHex, 
    		int ss_claim,
    		int sm_height,
    		JsonArray smYDNA) {
        BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
        if (ss_claim<50) {
        	// lower than ANNE allows.  impossible
        	logger.info("lower than ANNE allows.  Impossible.");
        	return null;
        }
        if (!bpi.isLive()) {
            return null;
        }
        // Only a submission for ourH + 1 passes; one for ourH itself or for any other height is
        // dropped, and the grace-mode branch returns the same null.
        int ourH = bpi.getLastSyncCacheHeight();
        if (ANNE.getHeight()%5==0) return null;
        else if (ourH+1 != sm_height ) {
        	// submission is not for our next block
        	if (ourH==sm_height) {
        		if (bpi.isGraceMode()) {
        			return null;
        		}
        	}
            return null;
        }
        
        // ID
        byte[] publicKeyHash = Crypto.sha256().digest(publicKey);
        long id = Convert.fullHashToId(publicKeyHash);
        
        // Create the generator state and submit the nonce
        GeneratorStateImpl submission = new GeneratorStateImpl(
             null, nonce, publicKey, id, blockchain.getLastBlock().getId());
        
        // Recomputing ties the relayed claim to the nonce: a claim of 165 with a recomputed 166 is
        // refused.
        if ( submission.getSolutionSeconds() != ss_claim ) return null;
        if (!submission.setAndVerifySigHex(sigHex)) {
        	logger.debug("validation of SM sighex failed");
        	return null;
        }
        // Set after verification, so the forwarding node's id rather than ours is recorded.
        submission.setSubmittingAnnode( submitting_annode );
        
        // is this account already mining in SOLO mode?  If so, they can't share mine.  It's either/or.
        // XXXX this won't check if they are on another round.
        GeneratorStateImpl curSoloGen = generators.get(id);
        if (curSoloGen != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Account {} is already SOLO mining this block, solution_seconds {} seconds",
                        Convert.toUnsignedLong(id));
            }
            return null;
        }
        
        // ADD YOUR DNA TO END OF TRACKING ARRAY.
        if (smYDNA==null) smYDNA = new JsonArray();
        // Our address is always appended, the sender's only if absent: [A] arriving from peer B
        // becomes [A, us, B].
        smYDNA.add(Peers.getMyAddress());
        
        // ensure the sending peer is in the tracking array as well
        String thisPeer = peer.getAnnouncedAddress();
		boolean isUnique = true;
		// Elements are compared as strings, so each must be a JSON primitive.
		for (JsonElement element : smYDNA) {
	    	if (element.getAsString().equals(thisPeer)) {
	        	isUnique = false;
	        	break;
	    	}
		}
		if (isUnique) {
			smYDNA.add(thisPeer);
		}
		          
        // ADD THEM TO THE CURRENT ROUND, opening it if needed
        GeneratorStateWithMsg gs = addShareMinerToRound(peer, submission, smYDNA);
        return gs;
        
        
    }
    /**
     * Overwrites any earlier entry for the same account.
     */
    public void addGenerator(Long id, GeneratorStateImpl generator) {generators.put(id, generator);}
    
    @Override
    public GeneratorStateWithMsg addNonce(String secretPhrase, Long nonce) {
        // The public key is derived from the secret phrase, then addNonceX does the rest.
        byte[] publicKey = Crypto.getPublicKey(secretPhrase);
        return addNonceX(secretPhrase, nonce, publicKey);
    }
    
    @Override
    public GeneratorStateImpl testBlockNonce(Block block,Block block_prev,int height) {
    	// Scores an existing block for the given height from its previous block's signature and
    	// generator, without using the live chain tip or any lateness test.
    	return new GeneratorStateImpl(block_prev,
    			block.getNonce(),
    			block.getGeneratorPublicKey(),
    			block.getGeneratorId(),
   				block.getPreviousBlockId(),
   			       	height,
   			       	block_prev.getGenerationSignature(),
   			       	block_prev.getGeneratorId()
   			       	); 
    }

    /**
     * Entry point for solo nonces. It refuses while nonces can't be accepted, for known keyless
     * neurons, and for accounts already in the share round. A too-late solution comes back with
     * its reason and is not stored. Otherwise it replaces the account's entry unless the stored
     * one is at least as good, and NONCE_SUBMITTED listeners are told.
     */
    @Override
    public GeneratorStateWithMsg addNonceX(String secretPhrase, Long nonce, byte[] publicKey) {
        
        // Get BlockchainProcessor Instance
        BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
        if (!bpi.canAcceptNonce()) {
            logger.debug("This ANNODE can't accept mining until it is back in ANNODE_LIVE_MODE");
            return new GeneratorStateWithMsg(null,
                    "This ANNODE can't accept mining until it is back in ANNODE_LIVE_MODE");
        }

        // ID
        byte[] publicKeyHash = Crypto.sha256().digest(publicKey);
        long id = Convert.fullHashToId(publicKeyHash);
        
        // Check if keyless
        NeuronsRecord nr = DBHelper.getNeuron(id);
        if (nr != null && Consts.isKeylessOrigin(nr.getOrigin())) {
            logger.debug("This ANNE ID cannot mine, it is a known keyless neuron.");
            return new GeneratorStateWithMsg(null,
                "This ANNE ID cannot mine, it is a known keyless neuron.");
        }
       
        // If switching to solo in the middle of 
        // mining it is possible that this round will be rejected
        ShareMiningRound smi = getOrMakeShareMiningRound(BPI.getLastHeight()+1);
        // An empty public key skips the share-round clash check.
        if (publicKey.length > 0) { 
	        if (smi.share_generators.size() > 0) { 
	        	if (smi.share_generators.containsKey(id))  {
	        		logger.debug("This miner id '"+id+"' is already share mining this round.  Cannot switch to solo now.  If you try ur block will be rejected.");
	        		return new GeneratorStateWithMsg(null,"This miner id '"+id+"' is already share mining this round.");
	        	}
	        }
        }

        // Create the generator state and submit the nonce
        GeneratorStateImpl generator = new GeneratorStateImpl(
            secretPhrase, nonce, publicKey, id, blockchain.getLastBlock().getId());
        
        // Rejection is only set by the scoring constructor's lateness test; the state is returned
        // with its reason for the caller and never added to the map.
        if (generator.isRejected()) {
        	logger.debug("This solution:"+generator.solution_seconds+" is TOO good to be submitted this late. (delta:"+generator.getRejectedDelta(), Convert.toUnsignedLong(id)+" "+generator.getRejectedReason());
        	return new GeneratorStateWithMsg(generator,generator.getRejectedReason());
        }
        

            // See if generator already accounted for
            GeneratorStateImpl curGen = generators.get(id);
            // The old entry stays when the new one is for the same or an earlier block and not
            // faster. Example: stored 150 s at height 700 and new 160 s at 700 keeps the old; new
            // 140 s replaces it.
            if(curGen != null && generator.getBlock() <= curGen.getBlock()
                    && generator.getSolutionSeconds() >= curGen.getSolutionSeconds()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Account {} already has a better nonce", Convert.toUnsignedLong(id));
                }
            } else {
                // Notify of new discoveries
                addGenerator(id, generator);
                // Listeners run after the map update, so they see the new state as the account's
                // current one.
                listeners.notify(generator, Event.NONCE_SUBMITTED);
    
                if (logger.isDebugEnabled()) {
                    logger.debug("Account {} started mining, solution_seconds {} seconds", Convert.toUnsignedLong(id), generator.getSolutionSeconds());
                }
            }

        return new GeneratorStateWithMsg(generator,null);
    }

    @Override
    public Collection<GeneratorState> getAllGenerators() {
        // Read-only view backed by the live map, so it shows later additions and removals.
        return Collections.unmodifiableCollection(generators.values());
    }

    @Override
    public byte[] calculateGenerationSignature(byte[] lastGenSig, long lastGenId) {
        return anneCrypto.calculateGenerationSignature(lastGenSig, lastGenId);
    }

    @Override
    public int calculateScoop(byte[] genSig, long height) {
        return anneCrypto.calculateScoop(genSig, height);
    }

    @Override
    public BigInteger calculateHit(
        long accountId, long nonce, byte[] genSig, int scoop, int blockHeight) {
         // A fixed 2 is passed where blockHeight could go, so the height argument does not change
         // the hit here.
         return anneCrypto.calculateHit(accountId, nonce, genSig, scoop,
        		 2);
    }
    
    @Override 
   	public BigInteger calculateHit(byte[] genSig, byte[] scoopData) { 
   		return anneCrypto.calculateHit(genSig, scoopData); 
   	} 

    
    /**
     * Clears all generators and share mining rounds
     * 
     * @param reason
     */
    @Override
    public void ResetAllGeneraators(String reason) {
    	// Both maps are cleared together, so no share round outlives the solo generators. The GUI,
    	// if one exists, is then refreshed with the current height and last block id.
    	logger.debug("wiping all generators due to: "+ reason );
    	generators.clear();
    	shared_mining_rds.clear(); // we can't have generators in the shared mining round!!!!!
    	if (ANNEGUI.getInstance() != null) ANNEGUI.getInstance().refreshForNewBlock(ANNE.getHeight(),ANNE.getBlockchain().getLastBlock().getId());
    }
    
    /**
     * One scored submission for one account and height. Constructing it computes generation
     * signature, scoop, hit and solution seconds, so everything except handled, the signature, the
     * round and the holder list is fixed at creation. As an inner class it reads the outer
     * blockchain, timeService, BPI and propertyService.
     */
    public class GeneratorStateImpl implements GeneratorState {

        private final Long accountId;
        private final String secretPhrase;
        private final byte[] publicKey;
        private final BigInteger hit;
        private final long baseTarget;
        private final long nonce;
        private final long blockHeight;
        private final int solution_seconds;
        private final MINING_MODE MM;
        private final long prev_block_id;
        /**
         * Set only after forgeNewBlock returns, so the forging task never forges the same state
         * twice.
         */
        public Boolean handled = false;
        /**
         * When true, calculateANNEDeadline adds 240 seconds before the 300 cap.
         */
        private Boolean bHANDICAP5of10_mode; // whether the miner has 5 of the last 10 blocks
        /**
         * Stays 0 when the submitting node is the miner's own account.
         */
        private long submitting_annode_nid;
        private String rejected_reason = null;
        public String getRejectedReason() {
        	return rejected_reason;
        }
        private int rejected_delta = 0;
        public int getRejectedDelta() {
        	return rejected_delta;
        }
        public Boolean isRejected() {
        	if (rejected_reason != null)
        		return true;
        	return false;
        }
        public void setSubmittingAnnode(Long annodeNid) {
            if ( this.accountId != null && annodeNid != null && this.accountId.equals(annodeNid) ) {
                return; // the miner's own account is not recorded as submitting annode
            }
            this.submitting_annode_nid = annodeNid;
        }
        public Long getSubmittingAnnode() {
            return this.submitting_annode_nid;
        }

        public long getPrevBlockId() {return prev_block_id;}
        
        // announced addresses of peers that already have this submission
        public ArrayList<String> peers_that_have_it = new ArrayList<String>();
        private ShareMiningRound shareMiningRound;
        /**
         * Keeps each address once, so repeated accepts from the same peer add nothing.
         */
        public void addPeerHasIt(String announcedAddr) {if (!peers_that_have_it.contains(announcedAddr)) {peers_that_have_it.add(announcedAddr);}}
        public Boolean peerHasIt(String announcedAddr) {if (peers_that_have_it.contains(announcedAddr)) {return true;} return false;}
        public Boolean isShareMining() {if (this.MM==MINING_MODE.MINING_MODE_SHARE) { return true; } return false;}
        public Boolean isSoloMining() {if (this.MM==MINING_MODE.MINING_MODE_SOLO) { return true; } return false;}

        /**
         * Scores a known block: baseTarget is fixed at 2000000000, the hit uses the supplied
         * previous signature and generator, and the solo deadline rules apply with the handicap
         * taken from prev_block. No lateness test is done.
         */
        public GeneratorStateImpl(Block prev_block, Long nonce, byte[] publicKey, Long account, long prev_block_id, int block_height, byte[] lastGenSig, Long lastGenId ) {
            this.secretPhrase = "THISDOESNOTHING";
            this.MM = MINING_MODE.MINING_MODE_SOLO;
            this.publicKey = publicKey;
            this.accountId = account;
            this.nonce = nonce;
            this.blockHeight = block_height;
            this.baseTarget = Consts.MIN2_BASE_TARGET;  
            this.prev_block_id = prev_block_id;
            byte[] newGenSig = calculateGenerationSignature(lastGenSig, lastGenId);
            int scoopNum = calculateScoop(newGenSig,block_height);
			this.hit = calculateHit(this.accountId,nonce,newGenSig,scoopNum,block_height);
			long audit_nid = Account.getId(publicKey);
            bHANDICAP5of10_mode = MinerUtils.has5ofLast10(prev_block,audit_nid);
			this.solution_seconds = calculateANNEDeadline(bHANDICAP5of10_mode,this.hit,block_height);
        }
        
        // a null secret phrase means share mining
        private GeneratorStateImpl(String secretPhrase, Long nonce, byte[] publicKey, Long account, long prev_block_id) {
            // The mode follows the secret phrase: null gives share mode, anything else solo.
            this.secretPhrase = secretPhrase;
            if(this.secretPhrase == null) {
                this.MM = MINING_MODE.MINING_MODE_SHARE;
            } else {
                this.MM = MINING_MODE.MINING_MODE_SOLO;
            }
            this.publicKey = publicKey;
            this.accountId = account;
            this.nonce = nonce;
            long audit_nid = 0;
            // Solo mode takes the audit id from the phrase's public key, share mode from the
            // supplied key; the handicap test uses this id, not accountId.
            if (this.MM == MINING_MODE.MINING_MODE_SOLO) {
            	byte[] publicKeyFromSecret = Crypto.getPublicKey(secretPhrase);
            	audit_nid = Account.getId(publicKeyFromSecret);
            } else {
            	audit_nid = Account.getId(publicKey);
            }
            
            // Always targets the block after the current tip.
            Block lastBlock = blockchain.getLastBlock();
            this.blockHeight = lastBlock.getHeight() + 1;
            
            byte[] lastGenSig = lastBlock.getGenerationSignature();
            Long lastGenerator = lastBlock.getGeneratorId();
            byte[] newGenSig = calculateGenerationSignature(lastGenSig, lastGenerator); //Calculate new generation signature
            int scoopNum = calculateScoop(newGenSig, lastBlock.getHeight()+1);
            
            this.hit = calculateHit(this.accountId, nonce, newGenSig, scoopNum, lastBlock.getHeight() + 1);
            this.baseTarget = Consts.MIN2_BASE_TARGET;  

            // we now have our 5 of 10
            bHANDICAP5of10_mode = MinerUtils.has5ofLast10(lastBlock, audit_nid);
            
            // Solo states use the log10 solo rules with the handicap; share states use the share
            // rules, which ignore the handicap.
            if (secretPhrase != null) {	
            	this.solution_seconds = calculateANNEDeadline( bHANDICAP5of10_mode, this.hit, lastBlock.getHeight() + 1);
            } else {
            	
                this.solution_seconds = calculateANNEDeadline_SMRULES(
                		this.hit, this.baseTarget, lastBlock.getHeight() + 1);
            }
            
            this.prev_block_id = prev_block_id;
            // propertyService is read here, so setPtrs must have run or construction fails.
            String network = GeneratorImpl.this.propertyService.getString(Props.NETWORK_NAME);
            // no submission timing check on the test net
            if (!network.equals("ANNE-TESTNET")) {
	            // Solutions of 300 seconds or more, including the share value for solo-only
	            // heights, skip the lateness test.
	            if ( this.solution_seconds >= 300 ) { 
	            	return;
	            }
	            if(this.MM == MINING_MODE.MINING_MODE_SOLO) {
	                int elapsedTime = GeneratorImpl.this.timeService.getSecondsElaspsedSinceEpoch() - lastBlock.getTimestamp();
	                // Example: solution 150 s with 125 s since the last block gives delta = 150 -
	                // 125 - 30 = -5, so it is rejected while the last block is under 240 s old.
	                int delta = this.solution_seconds - elapsedTime - 30;
	                
	                // DELTA TEST
	                if (delta <= 0 && (GeneratorImpl.this.BPI.secsSinceLastBlock() < 240)) {
	                	rejected_reason = "submission too late for this nonce.  Delta:"+delta+" must be >0.  Too close to its valid time!";
	                	rejected_delta = delta;
	                }
	                
	            }
            }
        }

        /** 
         * Attempt to forge a new block once the solution time has been reached.
         * @param blockchainProcessor Processor to handle forged block.
         * @return true if a block was forged
         * @throws BlockchainProcessor.BlockNotAcceptedException
         */
        private Boolean forge(BlockchainProcessor blockchainProcessor)
        throws BlockchainProcessor.BlockNotAcceptedException {
        	// Seconds left are the solution minus elapsed time minus 30; the block is only forged
        	// once that is zero or less.
        	NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
                Block lastBlock = blockchain.getLastBlock();
                int elapsedTime = GeneratorImpl.this.timeService.getSecondsElaspsedSinceEpoch() - lastBlock.getTimestamp();

                int delta = this.solution_seconds - elapsedTime - 30;

                int mylowestdelta = delta;
                // Outside grace mode, the smallest delta seen is stored in the LBC record and
                // shown in the GUI.
                if ( !GeneratorImpl.this.BPI.isGraceMode() && 
                		mylowestdelta < GeneratorImpl.this.BPI.getLBC().lowest_generator_delta  ) {
                	GeneratorImpl.this.BPI.getLBC().lowest_generator_delta=mylowestdelta;
                    if (!GeneratorImpl.this.BPI.isGraceMode() && ANNEGUI.getInstance()!= null) ANNEGUI.getInstance().updateSelfForgeDelta(mylowestdelta);
                }

                // At exactly 20 seconds left the run returns early when solo mining is not OK;
                // other delta values go on.
                if (delta == 20 && ANNE.getBlockchainProcessor().canSoloMine()!=BlockchainProcessorImpl.RUNTIME_MINING_STATUS.OK) {
                	return false;
                }
                
                if (delta <= 5) {
                	String msg_str = "(forge) secs left: "+delta+" to signal solution secs:"+this.solution_seconds+" for miner:"+this.getAccountId();
                	logger.debug( msg_str );
                	npab.blockLog( msg_str );
                }
                // Example: solution 150 s with 120 s elapsed gives 150 >= 150. The mining status
                // is then checked, and unless it is INTERNET_OFF or KEEP_TRYING the block is
                // forged with this state's phrase, key, nonce and seconds.
                if ( (elapsedTime + 30) >= this.solution_seconds) {
                	BlockchainProcessorImpl.RUNTIME_MINING_STATUS rms = GeneratorImpl.this.BPI.canSoloMine();
                	if (rms == BlockchainProcessorImpl.RUNTIME_MINING_STATUS.INTERNET_OFF) {
                		String msg_inet = "internet or tun off, not mining.";
                		npab.blockLog(msg_inet);
                		return false;
                	} else if (rms == BlockchainProcessorImpl.RUNTIME_MINING_STATUS.KEEP_TRYING) {
                		return false;
                	}
                    blockchainProcessor.forgeNewBlock(secretPhrase, this.publicKey, this.nonce, this.solution_seconds);
                    // If forgeNewBlock throws, handled stays false and the forging task clears all
                    // generators.
                    this.handled = true;
                    return true;
                }
                    return false;
            }

         
            public long getHeight() {return blockHeight;}
            public int getHeightInt() {return (int) blockHeight;}
            
            public long getNonce() {return nonce;}

            @Override
            public byte[] getPublicKey() {return publicKey;}
            
            @Override
            public Long getAccountId() {return accountId;}

            @Override
            public int getSolutionSeconds() {return solution_seconds;}
            
            @Override
            public BigInteger getDeadlineLegacy() {
            	// Raw hit divided by the fixed base target, before any ANNE adjustment.
            	return hit.divide(BigInteger.valueOf(baseTarget));
            }

            @Override
            public long getBlock() {return blockHeight;}
   
            public void setShareMiningRd(ShareMiningRound smr) {shareMiningRound = smr;}
            public ShareMiningRound getShareMiningRound() {return shareMiningRound;}
            private String sigHex = null;
    		public String getSigHex() {
    			return sigHex;
    		}
    		public void setSigHex(String sigHex) {
    			this.sigHex = sigHex;
    		}
    		/**
    		 * The signature is stored before it is checked, so a failing one still stays on the
    		 * state. The signed text is the account id, then "h:", then the height, e.g.
    		 * "123h:456".
    		 */
    		public Boolean setAndVerifySigHex(String sigHex) {
    			AnneCrypto bc = AnneCrypto.getInstance();
    			this.sigHex = sigHex;
    			
    			String msgToAudit = accountId+"h:"+blockHeight;
    			byte[] msgBytes = Convert.toBytes(msgToAudit);
    			byte[] sigBytes = Convert.parseHexString(sigHex);
    			return bc.verify(sigBytes, msgBytes, publicKey, true);
    		}
        
    }
    
    /**
     * Solo deadline: hit / 2000000000 gives raw seconds. Below 10 it adds 110 (4 -> 114);
     * otherwise 55 * log10(x) + 73 with a floor of 128 (10 -> 128, 1000 -> 238). The handicap adds
     * 240, the result is capped at 300 (238 + 240 -> 300), and a super-cycle height adds 300 after
     * the cap, so results reach 600. A null hit returns 1000000000.
     */
    @Override
    public int calculateANNEDeadline(Boolean bHANDICAP5of10_mode, BigInteger hit, int blockHeight) {
    	    	
    	if (hit == null || hit.equals(null)) {
    		GeneratorImpl.logger.debug("HIT IS NULL, big problem");
    		return 1000000000;
    	}
    	
    	BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
    	
		BigInteger deadline = hit.divide(BigInteger.valueOf(Consts.MIN2_BASE_TARGET));
		
		// DIFFICULTY ADJUST AS TO NOT BE SO EXTREME
    	double fiddyFive = 55.0;

    	long deadline_long = deadline.longValue();
		// The small-value branch skips both the log curve and its 128 floor.
		if (deadline_long < 10) {
    		deadline = BigInteger.valueOf(deadline.longValue()+110);
    	} else {        	
    		deadline = BigInteger.valueOf(deadline_long); // fine
    		// actual deadline adjustment based on log10(x)
    		double deadz = Math.log10( deadline.doubleValue() ) * fiddyFive + 73;
    		if (deadz <128.0) {
            	NetworkParametersAnneBase.getInstance().scatLog("ALGO FAIL!!!!!!!!! NORMIE MINER VALUE IMPOSSIBLY TOO LOW");
    			deadz=128.0;
    		}
    		deadline = BigInteger.valueOf((long) deadz);
        	if(ANNE.getBlockchainProcessor().isLive()) GeneratorImpl.logger.info("deadline (normie solo miner) adjust 1:"+deadline);
    	}
    	if (bHANDICAP5of10_mode) {
    		if (bpi.isLive()) GeneratorImpl.logger.debug("handicapping 5 of 10 mode,  ANNE deadline (was):"+deadline.toString()+"s");
    		deadline = BigInteger.valueOf(deadline.longValue()+240);
    		if(bpi.isLive()) GeneratorImpl.logger.info("deadline adjust (handicap mode new deadline):"+deadline);
    	}
    	// The cap is applied before the super-cycle addition, so that addition is never capped.
    	if(deadline.intValue()>300) {
    		// cap it
    		if(bpi.isLive()) GeneratorImpl.logger.info("maxing out submission cap (greater than 300 throttled to max 300)");
    		deadline = BigInteger.valueOf(300);
    	}
        
    	if (NetworkParametersAnneBase.getInstance().superCycleBlock(blockHeight)) {
    		// HANDICAP SABBATICAL CYCLE BLOCKS
    		if(bpi.isLive()) GeneratorImpl.logger.info("deadline adjust (sabbat block) 4:"+deadline);
        		return deadline.intValue()+300;
    		}
            return deadline.intValue();
    } 
    
    /**
     * Share deadline. Heights where (height - 1) is divisible by 5 return 1000000000, e.g. 11.
     * Otherwise hit / baseTarget goes through ln(x) * 120 / ln(120), about 25.07 per unit, then 50
     * is added: 1000 -> 173 -> 223, 100 -> 115 -> 165. A raw value of zero, or one of 100 bits or
     * more, skips the log and only gets the +50.
     */
    public int calculateANNEDeadline_SMRULES(
    		BigInteger hit,
    		long baseTarget,
    		int nextBlockHeight ) {
		if (hit == null || hit.equals(null)) {
			GeneratorImpl.logger.debug("HIT IS NULL, big problem");
		    return 1000000000;
		} 
		
		Boolean solo_only = false;
		if (((nextBlockHeight-1) % 5) == 0) solo_only = true; // every 5th block is solo only
		
		if (solo_only) return 1000000000;
		 		
		BigInteger deadline = hit.divide(BigInteger.valueOf(baseTarget));
		double blockTime = 120;
		double lnScale = blockTime/Math.log(blockTime);
	
		double deadz;
		if ( (deadline.bitLength() < 100) && (deadline.longValue() > 0)) {
			deadz = Math.log( deadline.doubleValue() ) * lnScale;
			deadline = BigInteger.valueOf((long) deadz);
		}
	
		deadline = BigInteger.valueOf( deadline.longValue()+50 ); // baked in delay
		int final_sm_solution = deadline.intValue();
		
		// once the fix is active, solutions below 120 are disqualified
		if (THEFIXER.isFix(nextBlockHeight,THEFIXER.sm_min_dq) ) {
			if (final_sm_solution< 120) {
				CDEBUG.printf(CDEBUG.CYAN, "SM too good, DQ'd!");
				final_sm_solution = 1120;
			}
		} else {
			if (final_sm_solution < 120) return 120;
		}
		
		// this can be real long in the case of a DQ
		return final_sm_solution;
    }


    /**
     * Replaces both hit calculations and the solo deadline with the DEV_MOCK_MINING_DEADLINE
     * property, so solo states get that number directly; share states still run
     * calculateANNEDeadline_SMRULES on the mocked hit.
     */
    public static class MockGenerator extends GeneratorImpl {

        /**
         * Shadows the outer public propertyService; the outer field still needs setPtrs because
         * the scoring constructor reads it.
         */
        private final PropertyService propertyService;
        
        public MockGenerator(PropertyService propertyService, Blockchain blockchain, AccountService accountService, TimeService time) {
            super(blockchain, accountService, time);
            this.propertyService = propertyService;
        }
        
        @Override
        public BigInteger calculateHit(long accountId, long nonce, byte[] genSig, int scoop, int blockHeight) {
            return BigInteger.valueOf(propertyService.getInt(Props.DEV_MOCK_MINING_DEADLINE));
        }

        @Override
        public BigInteger calculateHit(byte[] genSig, byte[] scoopData) {
            return BigInteger.valueOf(propertyService.getInt(Props.DEV_MOCK_MINING_DEADLINE));
        }

        @Override
        public int calculateANNEDeadline(Boolean bHANDICAP5of10_mode, BigInteger hit, int blockHeight) {
            return propertyService.getInt(Props.DEV_MOCK_MINING_DEADLINE);
        }
    }

}
