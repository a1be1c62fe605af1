/*
 * Exchanges share-miner submissions with a peer. With the mempool property off, it replies only
 * with our mode, height, last block id and a mempool_off marker. Otherwise it stores the peer's
 * reported height and last block, builds the submission list for that peer and height, and returns
 * it with the list counters and our tip.
 */
package anne.peer;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.props.Props;
import anne.utils.Conversions;

import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class GetShareMiners implements PeerServlet.PeerRequestHandler {

    /**
     * Single shared instance; the private constructor stops others being made.
     */
    static final GetShareMiners instance = new GetShareMiners();

    private GetShareMiners() {
    }

    @Override
    public JsonElement processRequest(JsonObject request, Peer peer) {

        JsonObject response = new JsonObject();
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();

        if (!ANNE.getPropertyService().getBoolean(Props.MEMPOOL)) {
            response.addProperty("annode_mode", BPI.getANNODEMODE());
            response.addProperty("blockchainHeight", BPI.getLastHeight());
            response.addProperty("last_block_id", BPI.getLastBlockIdUnsignedString());
            response.addProperty("mempool_off", "1");
            return response;
        }

        int height = JSON.getAsInt(request.get("blockchainHeight"));
        Long last_block_id = Conversions.getAsLongFromJSON(request,
                "last_block_id");

        // The peer's known height and block are updated only when it sent a last block id.
        if (last_block_id != null) {
            peer.setLastKnownHeightAndBlock(height, last_block_id);
        }

        // Built from the peer's reported height rather than ours.
        JsonArray share_miner_submissons = BPI.buildSMS_jsonArr(peer, height);

        response.addProperty("lastSSOnList", BPI.lastSSOnList());
        response.addProperty("ssCnt", BPI.ssCnt());
        response.addProperty("annode_mode", BPI.getANNODEMODE());
        response.add("share_miners", share_miner_submissons); // our share miner submissions
        response.addProperty("blockchainHeight", BPI.getLastHeight());
        response.addProperty("last_block_id", BPI.getLastBlockIdUnsignedString());

        return response;
    }
}
