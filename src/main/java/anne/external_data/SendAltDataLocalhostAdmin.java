/*
 * Handles a localhost-only admin API request that publishes one alt-data item and forwards it
 * through the peer network. The type, subtype, payload, adid and sender_nid checks run in a fixed
 * order, and the first failure logs and returns an error object. Sender nid checks then run, and
 * an adid this node has already answered is refused. Flags read from the payload choose the
 * propagation mode, an optional signature and the target node. A background thread then publishes
 * to the websocket and picks direct, routed or broadcast delivery, while the caller gets
 * JSON.good() at once.
 */
package anne.external_data;

import anne.ANNE;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class SendAltDataLocalhostAdmin extends APIServlet.JsonRequestHandler {

    /**
     * These names are both the request parameter names handed to the base handler and the keys
     * read from the request; ALTDATA_ADID is also looked up inside the payload.
     */
    static String ALTDATA_TYPE = "adtype";
    static String ALTDATA_SUBTYPE = "adsubtype";
    static String ALTDATA_PAYLOAD = "adpayload";
    static String ALTDATA_ADID = "adid";

    public SendAltDataLocalhostAdmin() {
        // The constructor passes the ALTDATA and LOCALHOST_ONLY tags and the accepted parameter
        // names to the base handler.
        super(new APITag[] {APITag.ALTDATA, APITag.LOCALHOST_ONLY}, "sender_nid",  ALTDATA_TYPE,  ALTDATA_SUBTYPE,  ALTDATA_PAYLOAD, ALTDATA_ADID  );
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        // Each missing required parameter is logged and answered with a soft error, so the first
        // absent one in this order is the one reported.
        if (req.getParameter(ALTDATA_TYPE) == null) {
            npab.altdataLog("(S3ndAtlDataLocalhostAdmin) no " + ALTDATA_TYPE);
            return JSON.softErrorJSON("no " + ALTDATA_TYPE);
        }
        String adtype = req.getParameter(ALTDATA_TYPE);

        if (req.getParameter(ALTDATA_SUBTYPE) == null) {
            npab.altdataLog("(S3ndAtlDataLocalhostAdmin) no " + ALTDATA_SUBTYPE);
            return JSON.softErrorJSON("no " + ALTDATA_SUBTYPE);
        }
        String adsubtype = req.getParameter(ALTDATA_SUBTYPE);

        if (req.getParameter(ALTDATA_PAYLOAD) == null) {
            npab.altdataLog("(S3ndAtlDataLocalhostAdmin) no payload");
            return JSON.softErrorJSON("no payload");
        }
        String payloadstrng =  req.getParameter(ALTDATA_PAYLOAD);

        JsonObject adpayload;
        Gson gson = new Gson();
        try {
            // Malformed JSON throws and becomes a soft error; an empty string makes Gson return
            // null, which the check below catches.
            adpayload = gson.fromJson(payloadstrng, JsonObject.class);
        } catch (Exception e) {
            npab.altdataLog("(S3ndAtlDataLocalhostAdmin) no payload parse error");
            return JSON.softErrorJSON("no payload parse error");
        }
        if (adpayload == null) {
            npab.altdataLog("(S3ndAtlDataLocalhostAdmin) no payload");
            return JSON.softErrorJSON("no payload");
        }

        // The adid parameter must be present but may be empty; only the empty case reaches the
        // payload fallback below.
        if (req.getParameter(ALTDATA_ADID) == null) {
            npab.altdataLog("(S3ndAtlDataLocalhostAdmin) payload must include an " + ALTDATA_ADID );
            return JSON.softErrorJSON("payload must include an " + ALTDATA_ADID );
        }
        String adid = req.getParameter(ALTDATA_ADID);
        // an empty adid parameter falls back to the adid inside the payload
        if (adid == null || adid.length()==0) {
            // If the payload has no adid either, adid stays the empty string and is used as such
            // for the dedupe check and the send.
            if (adpayload!=null && adpayload.get(ALTDATA_ADID)!=null) {
                adid = JSON.getAsString(adpayload.get(ALTDATA_ADID));
                npab.altdataLog("(S3ndAtlDataLocalhostAdmin) adid fix extract from payload.. WHY????");
            }
        }

        String senderNidlongstr = req.getParameter("sender_nid");
        if (senderNidlongstr == null) {
            JsonObject jo = new JsonObject();
            jo.addProperty("error", "no sender_nid specified");
            jo.addProperty("status", "bad");
            npab.altdataLog("(S3ndAtlDataLocalhostAdmin) no sender_nid specified");
            return jo;
        }

        // The raw string is checked against the seeds before parsing; this failure returns only an
        // admin_error key, without the status field the other sender errors carry.
        if (! npab.annodeHasSeed(senderNidlongstr)) {
            JsonObject jo = new JsonObject();
            jo.addProperty("admin_error", "sender nid not in passphrases");
            npab.altdataLog("(S3ndAtlDataLocalhostAdmin) sender nid not in passphrases");
            return jo;
        }

        final Long sender_nid = Conversions.getSignedLong(senderNidlongstr);
        // A value that does not parse, or parses to 0, is refused.
        if (sender_nid == null || sender_nid.equals(0L)) {
            JsonObject jo = new JsonObject();
            jo.addProperty("error", "problem with sender_nid");
            jo.addProperty("status", "bad");
            npab.altdataLog("(S3ndAtlDataLocalhostAdmin) problem with sender_nid");
            return jo;
        }

        // if we already sent out data based on this adid, lets not talk about it
        if (Peers.selfPeer.hasAltData_responseADID(adid)) {
            npab.altdataLog("(S3ndAtlDataLocalhostAdmin) we already handled (sent out) adid:" + adid);
            return JSON.softErrorJSON("already handled adid:" + adid);
        }

        // zpropagate defaults to false when absent; the final copy lets the thread lambda capture
        // it.
        Boolean bPROPOGATE_RESULT = false;
        if (adpayload.get("zpropagate") != null)
            bPROPOGATE_RESULT = JSON.getAsBoolean(adpayload.get("zpropagate"));
        final Boolean bPR = bPROPOGATE_RESULT;

        String psig;
        // psig is set only when zreq_sig is present and true, signed with the sender nid string as
        // given.
        if (adpayload.get("zreq_sig") != null) {
            Boolean bReqSig = JSON.getAsBoolean(adpayload.get("zreq_sig"));
            if (bReqSig) {
                psig = npab.getReturnSig(adpayload, senderNidlongstr);
            } else {
                psig = null;
            }
        } else {
            psig = null;
        }

        // targetNodeNid takes precedence over user_nid; with neither, the thread can forward only
        // by broadcast, and only when propagation is on.
        final Long targetNodeNid;
        if (adpayload.get("targetNodeNid") != null)
            targetNodeNid = Conversions.getAsLongFromJSON(adpayload, "targetNodeNid");
        else if (adpayload.get("user_nid") != null)
            targetNodeNid = Conversions.getAsLongFromJSON(adpayload, "user_nid");
        else
            targetNodeNid = null;

        // adid is reassigned above, so it needs a final copy before the lambda can use it.
        final String adid2 = adid;
        // The work runs on its own thread; the response below is returned without waiting, so
        // errors in this thread never reach the caller.
        Thread thread = new Thread(() -> {

            Boolean zzret_sig = JSON.getAsBoolean(adpayload.get("zzret_sig"));
            String retsig = null;

            // With zzret_sig true a return signature over the payload is computed with the
            // unsigned sender nid; in both branches the data is published only when the
            // AD_WEBSOCKET property is on.
            if (zzret_sig != null && zzret_sig) {
                retsig = NetworkParametersAnneBase.getInstance().getReturnSig(adpayload, Convert.toUnsignedLong(sender_nid));
                if (ANNE.getPropertyService().getBoolean(Props.AD_WEBSOCKET)) {
                    npab.altdataLog("(S3ndAtlDataLocalhostAdmin) publish data with sig");
                    AltdataWebsocket.publishAltData(adid2, adtype, adsubtype, adpayload, ANNE.getBlockchainProcessor().getANNODEMODE(), retsig);
                }
            }
            else {
                if (ANNE.getPropertyService().getBoolean(Props.AD_WEBSOCKET)) {
                    npab.altdataLog("(S3ndAtlDataLocalhostAdmin) publish data");
                    AltdataWebsocket.publishAltData(adid2, adtype, adsubtype, adpayload, ANNE.getBlockchainProcessor().getANNODEMODE(), retsig);
                }
                else
                    npab.altdataLog("(S3ndAtlDataLocalhostAdmin) ad socket config not on");

            }

            // the target is this node: nothing to forward
            if (targetNodeNid!=null && targetNodeNid.equals( npab.getNodeAccountId()) ) {
                npab.altdataLog("(S3ndAtlDataLocalhostAdmin) end of line, not target, or target is us.");
                return;
            }

            /*
            If target is a peer, SEND IT TO THAT PEER
             */

            if (!bPR && targetNodeNid!=null && Peers.isPeerNid(targetNodeNid) ) {
                JsonArray routeJA = new JsonArray();
                npab.altdataLog("(S3ndAtlDataLocalhostAdmin) " + adid2 +" send back response to peers (targetNodeNid:" + targetNodeNid  + " is a peer");
                AltDataHandler.sendBackRespToPeer(targetNodeNid, adtype, adsubtype, adpayload, psig, adid2, routeJA);
            }
            else {
                JsonArray finalRoute = null;
                if (targetNodeNid != null) {
                /*
                Learn route, and send to this targetnodenid
                 */
                    String user_nidlongstr = Conversions.getUnsignedString(targetNodeNid);
                    // A non-empty best route for this type and target is peeled to get the next
                    // hop, and the message is sent there along with the route; otherwise it goes
                    // to all peers with an empty route.
                    JsonArray bestRoute = AltDataHandler.getBestRoute(adtype, user_nidlongstr);
                    if (bestRoute != null && bestRoute.size() > 0) {
                        finalRoute = bestRoute;
                        Long targetnodenid_optimized = AltDataHandler.peelRoute(finalRoute);
                        npab.altdataLog("(S3ndAtlDataLocalhostAdmin) " + adid2 + " send back response to peer " + targetnodenid_optimized);
                        AltDataHandler.sendBackRespToPeer(targetnodenid_optimized, adtype, adsubtype, adpayload, psig, adid2, finalRoute);
                    } else {
                        // no destination in route, send to everyone
                        npab.altdataLog("(S3ndAtlDataLocalhostAdmin) " + adid2 + " (no route to targetNodeNid:" + targetNodeNid + " " + Conversions.getUnsignedString(targetNodeNid.longValue()) + "), send to all");
                        JsonArray routeJA = new JsonArray();
                        AltDataHandler.sendBackRespToAllPeers(adtype, adsubtype, adpayload, psig, adid2, routeJA);
                    }
                } else if (bPR) {
                    npab.altdataLog("(S3ndAtlDataLocalhostAdmin) " + adid2 + " send back to all");
                    JsonArray routeJA = new JsonArray();
                    AltDataHandler.sendBackRespToAllPeers(adtype, adsubtype, adpayload, psig, adid2, routeJA);
                } else {
                    npab.altdataLog("(S3ndAtlDataLocalhostAdmin) DOING NOTHING (???).");
                }
            }
        });
        thread.start();

        // Success here means only that the request was accepted and the thread started, not that
        // anything was delivered.
        return JSON.good();
    }


}
