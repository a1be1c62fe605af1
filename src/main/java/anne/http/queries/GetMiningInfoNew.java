/*
 * Builds the mining information a miner polls for: the next height, the generation signature, the
 * base target, the reward, the timestamp and the node's mode names. It takes these from the last
 * block, or from the block before it if the last one is under a second old. A static counter
 * shared by all instances counts requests, and on every seventh one the handler also checks the
 * peers. Alerts it can raise cover too few peers, none at all, or less than half in agreement, and
 * it can override "amp" to pause mining.
 */
package anne.http.queries;

import anne.ANNE;
import anne.Block;
import anne.BlockchainProcessorImpl;
import anne.http.APITag;
import anne.peer.Peer;
import anne.peer.Peers;
import anne.utils.Consts;

import brs.Blockchain;
import brs.Generator;
import brs.http.APIServlet;
import brs.services.BlockService;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * Mining info for miners, including peer agreement alerts.
 */
public final class GetMiningInfoNew extends APIServlet.JsonRequestHandler {
	
	  private final Blockchain blockchain;
	  private final BlockService blockService;
	  private final Generator generator;
	  
		/**
		 * Freshness threshold, in the units returned by secsSinceLastBlock, below which the last
		 * block is treated as still being processed.
		 */
		private final int LET_MINER_REST_WHILE_BLOCK_PROCESSES = 1;
		
		private static ArrayList<Integer> sr_h_tested = new ArrayList<Integer>();
		/**
		 * Static so that the request count is shared by every instance; it drives the
		 * every-seventh-request peer check.
		 */
		private static Long ticks = 0L;
		
	  public GetMiningInfoNew(Blockchain blockchain, BlockService blockService, Generator generator) {
	    super(new APITag[] {APITag.MINING, APITag.INFO, APITag.UTILS, APITag.MINERV3});
	    this.blockchain = blockchain;
	    this.blockService = blockService;
	    this.generator = generator;
	  }
	  
	  @Override
	  protected JsonElement processRequest(HttpServletRequest req) {
		    
		  long tick;
		  // The class lock makes the read-increment-write of the shared boxed counter atomic, so
		  // concurrent requests each get a distinct tick.
		  synchronized (GetMiningInfoNew.class) {
			  tick = ++ticks;
		  }
	    
	    JsonObject response = new JsonObject();
	    
	    Block schemy_lastBlock = blockchain.getLastBlock();

	    BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
	    
	    // Set when the previous block is served instead of the last one; the reported tminus
	    // depends on it.
	    Boolean hack = false;
	    
	    //if the last block is very fresh, give miners the second to last block for now
	    
	    if (BPI.secsSinceLastBlock(schemy_lastBlock) < LET_MINER_REST_WHILE_BLOCK_PROCESSES) {
	          schemy_lastBlock = blockchain.getBlockAtHeight(schemy_lastBlock.getHeight() - 1);
	          hack = true;
	    }

	    // Miners are told the height they would be mining, one above the chosen block, e.g. chosen
	    // block 1000 gives "1001".
	    response.addProperty("height", Long.toString(schemy_lastBlock.getHeight() + 1L));
	    byte[] newGenSig = generator.calculateGenerationSignature(schemy_lastBlock.getGenerationSignature(), schemy_lastBlock.getGeneratorId());
	    response.addProperty("generationSignature", Convert.toHexString(newGenSig));
	    // The base target is the constant from Consts, not a value read from the block.
	    response.addProperty("baseTarget", Long.toString(Consts.MIN2_BASE_TARGET));
	    // Integer division drops the remainder, e.g. a reward of 12345 NQT is reported as 123.
	    response.addProperty("lastBlockReward", Long.toString(blockService.getBlockReward(schemy_lastBlock) / 100L));
	    response.addProperty("lastBlockRewardNQT", Long.toString(blockService.getBlockReward(schemy_lastBlock)));
	    response.addProperty("timestamp", Long.toString(schemy_lastBlock.getTimestamp()));
	    response.addProperty("annode_mode", BPI.getANNODEMODEName());
	    response.addProperty("amp", BPI.getAMPName());
	    
	    // share_mining_ok is false when the chosen block's height is a multiple of 5, e.g. 1000
	    // gives false and 1001 gives true.
	    if ((schemy_lastBlock.getHeight() % 5) == 0) {
	    	response.addProperty("share_mining_ok", Boolean.valueOf(false));
	    } else {
	    	response.addProperty("share_mining_ok", Boolean.valueOf(true));	    	
	    }
	    
    	response.addProperty("status", "good");
	    
	    // While the previous block is being served, this delta does not describe it, so 0 is sent
	    // in its place.
	    int tminus = BPI.getLBC().lowest_generator_delta;
	    if (hack) {
	    	//if we are using second to last block, set aside tminus
	    	response.addProperty("tminus", Integer.valueOf(0));	    			    	
	    } else {
	    	response.addProperty("tminus", Integer.valueOf(tminus));
	    }	    

	    //check peer agreement on every 7th request
	    
	    if (tick % 7 == 0) {
	    	 int agreement = 0;
	 	    int peers = 0;
	 	    
	 	    for (Peer peer : Peers.getAllPeers()) {
	 	    	// Null entries are skipped and count neither as peers nor toward agreement.
	 	    	if (peer == null) continue;
	 	    	
	 	    	peers++;
	 	    	
	 	    	if (peer.getGG()) {
	 	    		agreement++;
	 	    	}
	 	    }
	 	    
	 	    // This test comes first, so with fewer than 5 peers the "no peers" branch is only
	 	    // reached when at least 150 have passed since the last block; it also replaces the
	 	    // "amp" value set above.
	 	    if (peers < 5 && BPI.secsSinceLastBlock() < 150) {
	 	    	response.addProperty("alerts", "get more gg peers to mine!  < 160 secs since last block and you have ("+peers+") less than 5 peers!");
	 	    	response.addProperty("debug", "");
			    		
	 	    	response.addProperty("amp", "PAUSE_MINING_LACKING_PEERS");
	 	    }
	 	    
	 	    else if (peers==0) {
	 	    	// Testing peers == 0 before the ratio below keeps the division from running with a
	 	    	// zero divisor; this branch sets no "debug" key.
	 	    	response.addProperty("alerts", "you have no peers");	    	
	 	    } else 
	    	if (agreement*10/peers < 5) {
	    		response.addProperty("alerts", "peer agreement at a low " + agreement + "/" + peers);
	    		response.addProperty("debug", "");
	    	} else {
	    		response.addProperty("alerts", "");
	    		response.addProperty("debug", "peer agreement ok at " + agreement + "/" + peers);
	    	}
	    } else {
	    	response.addProperty("alerts", "");
    		response.addProperty("debug", "");	    	
	    }
	    
	    return response;
	  }
}
