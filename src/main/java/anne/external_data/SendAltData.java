/*
 * Validates an alt-data API request and then dispatches it on a new thread. The request needs
 * adtype, adsubtype, an adpayload JSON object containing adid, and an optional signature. A
 * payload with a targetNodeNid longer than 10 characters is handled locally, sent straight to that
 * peer, or broadcast to all peers. A payload with zzzz_one_way is broadcast. The reply is
 * JSON.good() without waiting for the outcome, and each validation failure returns a soft error
 * and is logged.
 */
package anne.external_data;

import anne.ANNE;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peers;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.util.JSON;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class SendAltData extends APIServlet.JsonRequestHandler {
    
    /**
     * These names are read from the request and also passed to the superclass as the handler's
     * parameter list.
     */
    static String ALTDATA_TYPE = "adtype";
    static String ALTDATA_SUBTYPE = "adsubtype";
    static String ALTDATA_PAYLOAD = "adpayload";
    static String ALTDATA_PAYLOAD_SIG = "adpayloadsig";
    static String ALTDATA_ADID = "adid";
    

    public SendAltData() {
        super(new APITag[]{APITag.ALTDATA}, ALTDATA_TYPE, ALTDATA_SUBTYPE, ALTDATA_PAYLOAD, ALTDATA_PAYLOAD_SIG);
    }
    
    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
        
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();        
        
        if (req.getParameter(ALTDATA_TYPE) == null) {     
            npab.altdataLog("(SendAltData - req) error:missing adtype");
            return JSON.softErrorJSON("no adtype");
        }
        String adtype = req.getParameter(ALTDATA_TYPE);
        
        if (req.getParameter(ALTDATA_SUBTYPE) == null) {     
            npab.altdataLog("(SendAltData - req) error:missing adsubtype");
            return JSON.softErrorJSON("no adsubtype");
        }
        String adsubtype = req.getParameter(ALTDATA_SUBTYPE);

        if (req.getParameter(ALTDATA_PAYLOAD) == null) {               
            npab.altdataLog("(SendAltData - req) error:missing payload");
            return JSON.softErrorJSON("no payload");
        }
        String payloadstrng = req.getParameter(ALTDATA_PAYLOAD);
        Gson gson = new Gson();
        JsonObject payload;
        try {
            // Malformed JSON throws, and a null result is also treated as a parse error. Both
            // return the same soft error.
            payload = gson.fromJson(payloadstrng, JsonObject.class);
        } catch (Exception e) {
            npab.altdataLog("(SendAltData - req) error:payload parse error");
            return JSON.softErrorJSON("no payload parse error");
        }
        if (payload == null) {
            npab.altdataLog("(SendAltData - req) error:payload parse error");
            return JSON.softErrorJSON("no payload parse error");
        }
        
        String payloadsig = "";
        if (req.getParameter(ALTDATA_PAYLOAD_SIG) != null) {               
            payloadsig = req.getParameter(ALTDATA_PAYLOAD_SIG);
        }
        
        if (payload.get(ALTDATA_ADID) == null) {     
            npab.altdataLog("(SendAltData - req) error:payload must include adid");
            return JSON.softErrorJSON("payload must include an adid");
        }

        // A request whose adid selfPeer already reports through hasAltData_requestADID is refused.
        String adid = JSON.getAsString(payload.get(ALTDATA_ADID));
        if (Peers.selfPeer.hasAltData_requestADID(adid)) {
            npab.altdataLog("(SendAltData - req) error:already handled ad_id:"+adid);
            return JSON.softErrorJSON("already handled adid:"+adid);
        }
        
        // zpropagate is optional and defaults to false. It is passed to local handling as the
        // propagate flag.
        Boolean bPROPOGATE_RESULT = false;
        if (payload.get("zpropagate") != null) {
            bPROPOGATE_RESULT = JSON.getAsBoolean(payload.get("zpropagate"));
        }
        
        // Final copies are needed because the lambdas below capture these values.
        final Boolean bPR = bPROPOGATE_RESULT;
        final String psig = payloadsig;

        
        // The string form of targetNodeNid must be longer than 10 characters. For example,
        // "12345678901" has 11 characters and qualifies, while a shorter value falls through to
        // the zzzz_one_way check.
        if (payload.get("targetNodeNid") != null && payload.get("targetNodeNid").getAsString().length()>10) {
            final Long targetNodeNid = Conversions.getAsLongFromJSON(payload, "targetNodeNid");

            Peers.selfPeer.hasAltData_requestADID(adid);

            npab.altdataLog("(SendAltData - req) adtype:"+adtype+" adsubtype:"+adsubtype+" target node:"+targetNodeNid);

            // Runs on a new thread so the HTTP reply does not wait for local handling or peer
            // sends.
            new Thread(() -> {

                // Local handling needs both a property named "AD.<adtype>.<adsubtype>" (for
                // example "AD.x.y") and this node holding the seed for the target nid.
                String bashvalue = ANNE.getPropertyService().getPropertyStringRaw("AD." + adtype + "." + adsubtype);
                if (bashvalue != null && NetworkParametersAnneBase.getInstance().annodeHasSeed(targetNodeNid)) {
                    // We are a target

                    npab.altdataLog("(SendAltData - req) adid:"+adid+" targetNodeNid is us, handle it!");
                    AltDataHandler.handleAltDataRequest(targetNodeNid, bPR, adtype, adsubtype, payload, psig, new JsonArray());

                } else if (Peers.isPeerNid(targetNodeNid)) { // Direct!

                    // Remote sends start a new route containing only this node, and that route
                    // travels with the request.
                    JsonArray routeJA = new JsonArray();
                    AltDataHandler.addSelfToRoute(routeJA);

                    npab.altdataLog("(SendAltData - req) adid:"+adid+" we have this peer, send direct to them.");
                    AltDataHandler.sendReqToPeer(targetNodeNid, adtype, adsubtype, payload, psig, adid, routeJA);

                } else { // Pass it to all peers!

                    JsonArray routeJA = new JsonArray();
                    AltDataHandler.addSelfToRoute(routeJA);
                    
                    if (targetNodeNid==null)
                        npab.altdataLog("(SendAltData - req) adid:"+adid+" send to all peers (targetNodeNid is null).");
                    else
                        npab.altdataLog("(SendAltData - req) adid:"+adid+" send to all peers (target " + targetNodeNid + " is not a peer).");

                    AltDataHandler.sendReqToAllPeers(adtype, adsubtype, payload, psig, adid, routeJA);
                }
            }).start();

        } else if (payload.get("zzzz_one_way") != null) {
            new Thread(() -> {

                JsonArray routeJA = new JsonArray();
                AltDataHandler.addSelfToRoute(routeJA);

                npab.altdataLog("(SendAltData - req) adid:"+adid+" send to all peers (targetNodeNid is null).");
                AltDataHandler.sendReqToAllPeers(adtype, adsubtype, payload, psig, adid, routeJA);

            }).start();
        }

        
        // Returned even when neither branch ran, for example when the payload has a short
        // targetNodeNid and no zzzz_one_way.
        return JSON.good();
    }

}
