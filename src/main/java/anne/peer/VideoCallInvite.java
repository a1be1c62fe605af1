/*
 * Receives an encrypted video-call signal from a peer, decrypts it, and passes it on to the video
 * signal service. The decrypted payload must carry both senderNid and targetNid; each missing
 * piece yields an error response with "success" false and a log line. On success the sender id and
 * the whole decrypted object are forwarded, and a success message is returned.
 */
package anne.peer;

import anne.external_data.VideoSignalService;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Conversions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class VideoCallInvite implements PeerServlet.PeerRequestHandler {

    @Override
    public JsonElement processRequest(JsonObject request, Peer peer) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        // Extract signal data from request
        JsonObject esignal = request.getAsJsonObject("esignal");
        if (esignal == null) {
NetworkParametersAnneBase.getInstance().otherLog("no 'signal' in json");
            return errorResponse("Missing signal data");
        }
        // A null result is treated as a failed decryption.
        JsonObject decrypted_signal = npab.decryptJSONObj(esignal);
        if(decrypted_signal==null){
            return errorResponse("(VideoCallInvite) Problem with signal decryption");
        }
        // Extract sender's NXT ID
        Long senderNid = Conversions.getAsLongFromJSON(decrypted_signal, "senderNid");
        if (senderNid == null) {
NetworkParametersAnneBase.getInstance().otherLog("no 'senderNid' in json");
            return errorResponse("Missing senderNid");
        }

        // Extract target NXT ID
        Long targetNid = Conversions.getAsLongFromJSON(decrypted_signal, "targetNid");
        if (targetNid == null) {
NetworkParametersAnneBase.getInstance().otherLog("missing targetNid in json");
            return errorResponse("Missing targetNid");
        }

        // Only senderNid is passed on; targetNid is checked for presence but not used further
        // here.
        VideoSignalService.onSignalReceived( senderNid ,  decrypted_signal );

        JsonObject response = new JsonObject();
        response.addProperty("success", true);
        response.addProperty("message", "Video signal forwarded to browser");
NetworkParametersAnneBase.getInstance().otherLog("Video signal forwarded to browser");
        return response;
    }

    /**
     * Shared shape for every failure response from this handler.
     */
    private JsonObject errorResponse(String error) {
        JsonObject response = new JsonObject();
        response.addProperty("success", false);
        response.addProperty("error", error);
        return response;
    }
}
