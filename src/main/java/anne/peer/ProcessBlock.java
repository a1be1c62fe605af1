/*
 * Decides whether to process a block a peer announces. Checks run in order: blockId and height
 * must be present, the processor must accept new blocks, and the block must be neither our top
 * block nor its predecessor. Only a block whose previousBlock equals our top block's id goes to
 * processPeerBlock. That reply then carries either a futureTopAccepted marker or our best block
 * sent back. A block that does not build on our top is recorded on the peer as its future top. A
 * LegacyException or RuntimeException during these steps blacklists the peer and returns a
 * rejection.
 */
package anne.peer;

import anne.ANNE;
import anne.Block;
import anne.BlockchainProcessorImpl;

import brs.Blockchain;
import brs.BlockchainProcessor;
import brs.LegacyException;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ProcessBlock implements PeerServlet.PeerRequestHandler {

    private final Blockchain blockchain;
    private final BlockchainProcessor blockchainProcessor;
    private static final Logger logger = LoggerFactory.getLogger(ProcessBlock.class);
    public ProcessBlock(Blockchain blockchain, BlockchainProcessor blockchainProcessor) {
        this.blockchain = blockchain;
        this.blockchainProcessor = blockchainProcessor;
    }

    @Override
    public JsonElement processRequest(final JsonObject request, final Peer peer) {
    	logger.trace("(ProcessBlock.processRequest) RECEIVING PEER BLOCK FROM peer apa:"+peer.getAnnouncedAddress()+" pa:"+peer.getFrenlyOr());
    	
		// CAN ACCEPT block
		BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		JsonObject response = new JsonObject();
		if (request.get("blockId") == null) {
			// no blockId
			response.addProperty("accepted", false);
			response.addProperty("reason","missing blockId.");
			return response;
		}
		if (request.get("height") == null) {
			// no height
			response.addProperty("accepted", false);
			response.addProperty("reason","missing height."); 
			return response;
		}
    	// Field-presence checks come first, so a malformed request gets its specific reason even
    	// when the node is not live.
    	if (!BPI.canAcceptNewBlocks()) {
    		JsonObject ret = new JsonObject();
    		ret.addProperty("accepted", false);
    		ret.addProperty("reason","annode is not in LIVE mode.");
			return ret;
		}
        
		try {
			
			// first determine that we're on the same top_block as peer...
            Block ourTopBlock = blockchain.getLastBlock();
			String blockid = "";
			blockid = JSON.getAsString(request.get("blockId"));
			// Parsed before the top-block comparisons because the long is needed later for
			// futureTopMatch and setFuture. If parsing throws, the catch below blacklists the
			// peer.
			Long blockidLong = Convert.parseUnsignedLong(blockid);
			int height = JSON.getAsInt(request.get("height"));
            // Ids are compared as strings. The request's blockId must use the same unsigned
            // decimal form as getStringId to match.
            if (blockid.equals(ourTopBlock.getStringId())) {
            	response.addProperty("accepted", false);
            	response.addProperty("reason","we already have this top block "+ourTopBlock.getStringId()+" already."); 
                return response;
            }
            // reject a block that is our previous block
            boolean curPrevUnch = blockid.equals(Convert.toUnsignedLong(ourTopBlock.getPreviousBlockId()));
           	if (curPrevUnch) {
           		JsonObject ret = new JsonObject();
           		ret.addProperty("accepted", false);
           		ret.addProperty("reason","this is our previous block.  You are too slow joe!"); 
    			return ret;
            }
            
            // the sent block must build on our top block
            String theirPrevBlock = JSON.getAsString(request.get("previousBlock"));
            // Calling equals on our id means a null theirPrevBlock just compares false and sends
            // the block to the future-top branch.
            boolean prevOK = ourTopBlock.getStringId().equals(theirPrevBlock);   		
            if (prevOK) {
	            // Passed to processPeerBlock as its sync-cache flag, set false for a block
	            // arriving live from a peer.
	            Boolean bADDTOSYNCCACHE = false;
	            Boolean accepted = this.blockchainProcessor.processPeerBlock(request,  peer, bADDTOSYNCCACHE);
	        	response.addProperty("accepted", accepted);

	            // see if is the accepted one for our peer waiting!
    			if (BPI.getLBC().futureTopMatch(blockidLong)) {
    				response.addProperty("futureTopAccepted","1");
    				BPI.getLBC().bFlAGGEDNEEDYPEERS = false;
            	} else {
                	BPI.getLBC().sendOurBestBlockBACKToPeer(response, peer, "alt_block");
            	}
            	
    			return response;
            } else {  // block does not build on our top block
            	// remember it as the peer's future top
        		((PeerImpl)peer).setFuture(height,blockidLong);
            	
            	response.addProperty("accepted", false);
                response.addProperty("reason","Your prevBlock doesn't match our last block."); 
                return response;
            }
		} catch (LegacyException | RuntimeException e) {
			if (peer != null) {
				logger.warn("(ProcessBlock.processRequest) invalid data!");
            	peer.blacklist(e, "received invalid data via requestType=processBlock");
            }
			JsonObject ret = new JsonObject();
			ret.addProperty("accepted", false);
			ret.addProperty("reason","invalid data in request.");
			return ret;
		}  
    }

}
