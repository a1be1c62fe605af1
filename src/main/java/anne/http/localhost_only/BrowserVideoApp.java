/*
 * Validates a locally made video-signal request, builds a signal object from it, and dispatches it
 * according to signalSubType. Parameters are checked in the order targetNid, senderNid,
 * signalType, signalSubType, signalData, and the first missing one ends the request with an
 * "error" object and a log line. Only the subtype "ac_a2a" reaches
 * VideoSignalService.sendSignalToPeer, which receives the parsed target and sender nids together
 * with the signal. Any other subtype still returns success=true, with a message naming that
 * subtype. Exceptions become success=false with their message, and non-local callers are refused
 * with their address in the error.
 */
package anne.http.localhost_only;

import anne.external_data.VideoSignalService;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

//START_BROWSER_VIDEO_APP
public final class BrowserVideoApp extends APIServlet.JsonRequestHandler {

    public BrowserVideoApp() {
        // Lists the five parameters read below, one more than the relay handler because of
        // signalSubType.
        super(new APITag[] {APITag.DEBUG}, "targetNid", "senderNid", "signalType", "signalData", "signalSubType");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {        
        String remoteAddr = req.getRemoteAddr();
        // Nothing is read or logged beyond the remote address until the request is known to be
        // local.
        if (LOCALHOSTONLY.isLocalRequest(req)) {
            CDEBUG.printf(CDEBUG.GREEN, "(BrowserVideoApp) called locally!");
            try {
                // Get target peer's nid
                String targetNidLongStr = req.getParameter("targetNid");
                // These early returns have no "success" key, so a client that checks only
                // "success" will not detect a missing parameter.
                if (targetNidLongStr == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error","(BrowserVideoApp) targetNid was not set");
                    NetworkParametersAnneBase.getInstance().otherLog("(BrowserVideoApp) targetNid was not set");
                    return jo;
                }
                // The Long values are used only for the service call and the messages, while the
                // signal carries the original strings.
                Long targetNid = Conversions.getSignedLong(targetNidLongStr);

                // Get sender's nid
                String senderNidLongStr = req.getParameter("senderNid");
                if (senderNidLongStr == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error","(BrowserVideoApp) senderNid was not set");
                    NetworkParametersAnneBase.getInstance().otherLog("(BrowserVideoApp) senderNid was not set");
                    return jo;
                }
                Long senderNid = Conversions.getSignedLong(senderNidLongStr);

                // get signal type
                if (req.getParameter("signalType") == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error","(BrowserVideoApp) signalType was not set");
                    NetworkParametersAnneBase.getInstance().otherLog("(BrowserVideoApp) signalType was not set");
                    return jo;
                }
                String signalType = String.valueOf(req.getParameter("signalType"));

                // Get signal subtype
                if (req.getParameter("signalSubType") == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error","(BrowserVideoApp) signalSubType was not set");
                    NetworkParametersAnneBase.getInstance().otherLog("(BrowserVideoApp) signalSubType was not set");
                    return jo;
                }
                String signalSubType = String.valueOf(req.getParameter("signalSubType"));

                // get signal data
                if (req.getParameter("signalData") == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error","(BrowserVideoApp) signalData was not set");
                    NetworkParametersAnneBase.getInstance().otherLog("(BrowserVideoApp) signalData was not set");
                    return jo;
                }
                String signalDataJson = String.valueOf(req.getParameter("signalData"));
                // signalData must be JSON text for an object, and a parse failure ends in the
                // catch below.
                JsonObject signalData = JSON.getAsJsonObject(JSON.parse(signalDataJson));

                // Create signal message
                JsonObject signal = new JsonObject();
                signal.addProperty("type", signalType);
                signal.addProperty("targetNid", targetNidLongStr);
                signal.addProperty("senderNid", senderNidLongStr);
                signal.add("data", signalData);

                // Handle a2a signal sub type
                if (signalSubType.equals("ac_a2a")) {
                    // Success is reported once sendSignalToPeer returns, and if it throws, the
                    // catch produces success=false instead.
                    VideoSignalService.sendSignalToPeer(targetNid, signal, senderNid);
                    JsonObject response = new JsonObject();
                    response.addProperty("success", true);
                    response.addProperty("message", "Signal forwarded to peer " + targetNid);
                    NetworkParametersAnneBase.getInstance().otherLog("(BroserVideoApp)signal forwarded to peer" + targetNid);
                    return response;
                } else {
                    // This branch also reports success=true, so callers must read "message" to
                    // tell a forwarded signal from an unhandled subtype.
                    JsonObject response = new JsonObject();
                    response.addProperty("success", true);
                    response.addProperty("message", "unhandled signal sub type " + signalSubType);
                    response.addProperty("meeting_id", "xxxxx");
                    return response;
                }
                
            } catch (Exception e) {
                // Catches failures from nid conversion, JSON parsing and the send call alike.
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", e.getMessage());
                NetworkParametersAnneBase.getInstance().otherLog("(BroserVideoApp) " + e.getMessage());
                return error;
            }
        } else {
            // A refused caller gets only an "error" key naming its address, with no "success"
            // flag.
            JsonObject jo = new JsonObject();
            jo.addProperty("error","(BrowserVideoApp) illegal attempt from non-localhost source " + remoteAddr);
            NetworkParametersAnneBase.getInstance().otherLog("(BrowserVideoApp) illegal attempt from non-localhost source " + remoteAddr );
            return jo;
        }
    }

}//END_BROWSER_VIDEO_APP
