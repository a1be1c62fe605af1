/*
 * Maps a list of block heights to their block ids, returning height and blockId pairs in a blocks
 * array with status good.
 */
package anne.http.queries;

import anne.Block;
import anne.http.APITag;
import anne.utils.Conversions;

import brs.Blockchain;
import brs.http.APIServlet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public final class GetBlockIdsByHeights extends APIServlet.JsonRequestHandler {

    private final Blockchain blockchain;

    public GetBlockIdsByHeights(Blockchain blockchain) {
        super(new APITag[] {APITag.BLOCKS}, "heights");
        this.blockchain = blockchain;
    }

    @Override
    protected JsonElement processRequest( HttpServletRequest req) {
        ArrayList<Integer> blockHeights = null;
        if (req.getParameter("heights") != null) {
            // Heights come from Conversions.getIntListFromArrayString; a missing parameter or an
            // empty list is answered with status bad.
            blockHeights = Conversions.getIntListFromArrayString(req.getParameter("heights"));
        }
        if ((blockHeights == null) || (blockHeights.size() == 0)){
            JsonObject jo = new JsonObject();
            jo.addProperty("status","bad");
            jo.addProperty("error","invalid block heights");
            return jo;
        }

        JsonObject response = new JsonObject();
        JsonArray blocksArray = new JsonArray();

        // Heights with no block are skipped, so the output can be shorter than the input; order
        // follows the input and repeated heights repeat. For heights [5, 5, 999999] on a shorter
        // chain, two entries for 5 come back.
        for (int h:blockHeights){
            Block block = blockchain.getBlockAtHeight(h);
            if (block == null){
                continue;
            }
            JsonObject jo = new JsonObject();
            jo.addProperty("blockId",block.getStringId());
            jo.addProperty("height",h);
            blocksArray.add(jo);
        }
        
        response.addProperty("status","good");
        response.add("blocks", blocksArray);
        return response;
    }

}
