/*
 * Accepts a relay request only from the local machine, checks that targetNid, senderNid,
 * signalType and signalData are all present, parses both nids and the signalData JSON, and
 * assembles them into a signal object. A missing parameter ends the request at once with an
 * "error" object and a log line, and a non-local caller gets an error naming its address. When
 * every step passes, the result is success=true with a message naming the target nid. An exception
 * anywhere in that sequence is returned as success=false carrying the exception message.
 */
package anne.http.localhost_only;

import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

// ANNODE_RELAY_START
public final class AnnodeRelay extends APIServlet.JsonRequestHandler {

    public AnnodeRelay() {
        // Tags the handler DEBUG and names the four request parameters that processRequest reads.
        super(new APITag[] {APITag.DEBUG}, "targetNid", "senderNid", "signalType", "signalData");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {        
        String remoteAddr = req.getRemoteAddr();
        // The locality check comes before any parameter is read, so a non-local caller gets the
        // same error whatever it sends.
        if (LOCALHOSTONLY.isLocalRequest(req)) {
            CDEBUG.printf(CDEBUG.GREEN, "(AnnodeRelay) called locally!");
            try {
                // Get target peer's nid
                String targetNidLongStr = req.getParameter("targetNid");
                // Missing-parameter responses carry only an "error" key and no "success" flag,
                // unlike the exception response further down, so callers must test for "error" as
                // well as for success=false.
                if (targetNidLongStr == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error","(AnnodeRelay) targetNid was not set");
                    NetworkParametersAnneBase.getInstance().otherLog("(AnnodeRelay) targetNid was not set");
                    return jo;
                }
                // Parsing happens inside the try, so if the conversion throws on bad text, the
                // catch below turns it into a success=false response.
                Long targetNid = anne.utils.Conversions.getSignedLong(targetNidLongStr);

                // Get sender's nid
                String senderNidLongStr = req.getParameter("senderNid");
                if (senderNidLongStr == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error","(AnnodeRelay) senderNid was not set");
                    NetworkParametersAnneBase.getInstance().otherLog("(BrowserVideoApp) senderNid was not set");
                    return jo;
                }
                Long senderNid = anne.utils.Conversions.getSignedLong(senderNidLongStr);

                // get signal type
                if (req.getParameter("signalType") == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error","(AnnodeRelay) signalType was not set");
                    NetworkParametersAnneBase.getInstance().otherLog("(AnnodeRelay) signalType was not set");
                    return jo;
                }
                String signalType = String.valueOf(req.getParameter("signalType"));

                // get encrypted data
                if (req.getParameter("signalData") == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error","(AnnodeRelay) signalData was not set");
                    NetworkParametersAnneBase.getInstance().otherLog("(AnnodeRelay) signalData was not set");
                    return jo;
                }
                String signalDataJson = String.valueOf(req.getParameter("signalData"));
                // signalData must hold JSON text for an object, which is nested whole under the
                // signal's "data" key.
                JsonObject signalEncryptedData = JSON.getAsJsonObject(JSON.parse(signalDataJson));

                // Create signal data (built here but not sent anywhere)
                JsonObject signal = new JsonObject();
                signal.addProperty("type", signalType);
                // The signal keeps the nid strings exactly as the caller sent them, not the parsed
                // Long values.
                signal.addProperty("targetNid", targetNidLongStr);
                signal.addProperty("senderNid", senderNidLongStr);
                signal.add("data", signalEncryptedData);

                JsonObject response = new JsonObject();
                response.addProperty("success", true);
                // The message and the log line concatenate the parsed Long, so they show its
                // decimal toString form.
                response.addProperty("message", "Signal forwarded to peer " + targetNid);
                NetworkParametersAnneBase.getInstance().otherLog("(AnnodeRelay)signal forwarded to peer" + targetNid);
                return response;
                
            } catch (Exception e) {
                // This catches everything thrown in the try, including parse failures of the nids
                // or of signalData.
                JsonObject error = new JsonObject();
                error.addProperty("success", false);
                error.addProperty("error", e.getMessage());
                NetworkParametersAnneBase.getInstance().otherLog("(AnnodeRelay) " + e.getMessage());
                return error;
            }
        } else {
            JsonObject jo = new JsonObject();
            jo.addProperty("error","(AnnodeRelay) illegal attempt from non-localhost source " + remoteAddr);
            NetworkParametersAnneBase.getInstance().otherLog("(AnnodeRelay) illegal attempt from non-localhost source " + remoteAddr );
            return jo;
        }
    }

    // END CLASS
}
