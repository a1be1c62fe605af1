/*
 * Returns the transaction ids of one block, chosen by height when a positive height is given and
 * by block id otherwise. Each failed lookup returns a JSON object with status "bad" instead of
 * throwing. The exception is a malformed height, which Integer.valueOf rejects with
 * NumberFormatException.
 */
package anne.http.queries;

import anne.ANNE;
import anne.Block;
import anne.http.APITag;

import brs.Blockchain;
import brs.http.APIServlet;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class GetTransactionIdsInBlock extends APIServlet.JsonRequestHandler {

	private final Blockchain blockchain;

	public static String HEIGHT_PARAMETER = "height";
	public static String BLOCK_PARAMETER = "blockId";
	
	public GetTransactionIdsInBlock(Blockchain blockchain) {
		super(new APITag[] { APITag.BLOCKS }, HEIGHT_PARAMETER, BLOCK_PARAMETER);
		this.blockchain = blockchain;
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
		
		Integer blockHeight = 0;
		if (req.getParameter(HEIGHT_PARAMETER)!=null) {
			blockHeight = Integer.valueOf(req.getParameter(HEIGHT_PARAMETER));
		}

		// A height above the node's current height is refused before the chain is asked. Heights
		// of 0 or below skip both checks and fall through to the id lookup.
		if (blockHeight>ANNE.getHeight()) {
			JsonObject jo = new JsonObject();
			jo.addProperty("status", "bad");
			jo.addProperty("error", "invalid block height");
			jo.addProperty("errorDescription", "ANNE is not yet at height "+blockHeight);
			return jo;
		}
		
		if (blockHeight>0) {
			Block block = blockchain.getBlockAtHeight(blockHeight);
			
			if (block == null) {
				JsonObject jo = new JsonObject();
				jo.addProperty("status", "bad");
				jo.addProperty("msg", "block at h "+blockHeight+" not found");
				return jo;
			}
			
			JsonObject jo = new JsonObject();

			// Height lookups put the ids under "txids", whereas id lookups use "transactionData".
			jo.add("txids", block.getTxidsForWeb());
			jo.addProperty("status", "good");
			return jo;
		}
		
		// no height given, look the block up by its id
		
		String blockId = Convert.emptyToNull(req.getParameter(BLOCK_PARAMETER));
		// Convert.emptyToNull maps an empty blockId to null, so both "" and a missing parameter
		// get this error.
		if (blockId == null) {
			JsonObject jo = new JsonObject();
			jo.addProperty("status", "bad");
			jo.addProperty("error", "invalid blockId");
			jo.addProperty("errorDescription", "you mut have valid blockId or height");
			return jo;
		}
		
		// A blockId that parseUnsignedLong cannot read throws inside this try. That exception,
		// like any other RuntimeException during the lookup, becomes the "problem with lookup"
		// reply.
		try {
			Block block = blockchain.getBlock(Convert.parseUnsignedLong(blockId));
			if (block == null) {
				JsonObject jo = new JsonObject();
				jo.addProperty("status", "bad");
				jo.addProperty("msg", "block "+blockId+" not found");
				return jo;
			}
			
			JsonObject jo = new JsonObject();

			jo.add("transactionData", block.getTxidsForWeb());
			jo.addProperty("status", "good");
			return jo;
			
		} catch (RuntimeException e) {
			JsonObject jo = new JsonObject();
			jo.addProperty("status", "bad");
			jo.addProperty("msg", "block "+blockId+" problem with lookup");
			return jo;
		}


	}

}
