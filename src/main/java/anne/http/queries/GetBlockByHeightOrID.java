/*
 * Looks up one block by height or, when no height is given, by blockId, and returns it as a
 * one-element blocks array with status good. A height parameter takes precedence even when blockId
 * is also present. Failures come back as status bad objects with an error or msg field rather than
 * as thrown exceptions.
 */
package anne.http.queries;

import anne.ANNE;
import anne.Block;
import anne.http.APITag;

import brs.Blockchain;
import brs.http.APIServlet;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class GetBlockByHeightOrID extends APIServlet.JsonRequestHandler {

    private final Blockchain blockchain;

    public static String HEIGHT_PARAMETER = "height";
    public static String BLOCKID_PARAMETER = "blockId";

    public GetBlockByHeightOrID(Blockchain blockchain) {
        super(new APITag[] {APITag.BLOCKS}, HEIGHT_PARAMETER,BLOCKID_PARAMETER);
        this.blockchain = blockchain;
    }

    @Override
    protected JsonElement processRequest( HttpServletRequest req) {
        Integer blockHeight = null;
        // Only a present height is parsed; a non-numeric value is answered with invalid block
        // height.
        if (req.getParameter(HEIGHT_PARAMETER) != null) {
            try {
                blockHeight = Integer.valueOf(req.getParameter(HEIGHT_PARAMETER));
            } catch (NumberFormatException e) {
                JsonObject jo = new JsonObject();
                jo.addProperty("status","bad");
                jo.addProperty("error","invalid block height");
                return jo;
            }
        }
        if (blockHeight != null){
            // Heights above the current chain height are refused: at chain height 1000, 1001 is
            // rejected while 1000 is looked up. Negative values pass this check.
            if (blockHeight > ANNE.getHeight()){
                JsonObject jo = new JsonObject();
                jo.addProperty("status","bad");
                jo.addProperty("error","invalid block height");
                jo.addProperty("errorDescription","ANNE is not yet at height "+blockHeight);
                return jo;
            }
        }

        if (blockHeight != null) {
            JsonObject response = new JsonObject();
            Block block = blockchain.getBlockAtHeight(blockHeight);
            // A missing block at an allowed height returns an empty object with no status field.
            if (block == null){
                return new JsonObject();
            }
            JsonArray blocksArray = new JsonArray();
            blocksArray.add(block.getJsonObjectForWeb(false));
            response.addProperty("status","good");
            response.add("blocks", blocksArray);
            return response;
        }

        JsonObject response = new JsonObject();
        // An empty blockId becomes null before parsing.
        String blockValue = Convert.emptyToNull(req.getParameter(BLOCKID_PARAMETER));
        try {
            Block block = blockchain.getBlock(Convert.parseUnsignedLong(blockValue));
            if (block == null){
                JsonObject jo = new JsonObject();
                jo.addProperty("status","bad");
                jo.addProperty("msg","block "+blockValue+" not found");
                return jo;
            }
            JsonArray blocksArray = new JsonArray();
            blocksArray.add(block.getJsonObjectForWeb(false));
            response.addProperty("status","good");
            response.add("blocks", blocksArray);
            return response;
        } catch(RuntimeException e){
            JsonObject jo = new JsonObject();
            jo.addProperty("status","bad");
            jo.addProperty("msg","block "+blockValue+" problem with lookup");
            return jo;
        }
    }

}
