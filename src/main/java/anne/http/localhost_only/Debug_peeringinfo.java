/*
 * Builds a diagnostic JSON snapshot of this node for local callers, refusing any other source
 * before reading any state. The snapshot holds chain height, this node's time, public key, nid,
 * address, name and mode. It also holds the URI to present to the caller, a localhost flag, the
 * declared URI, ports and feature flags, and the on/off state of both websocket services with
 * session counts. Then come one record for every known peer, the discoveries list from the network
 * parameters, and the super blacklist as strings. Everything is assembled into a single JsonObject
 * and returned in one response.
 */
package anne.http.localhost_only;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.external_data.AltdataWebsocket;
import anne.external_data.ChaindataWebsocket;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.props.PropertyService;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

//LEGO_DEBUG_PEERINGINFO_START
public final class Debug_peeringinfo extends APIServlet.JsonRequestHandler {

    public Debug_peeringinfo() {
        // No parameter names are declared, because this handler reads nothing from the request
        // except its remote address and host.
        super(new APITag[] {APITag.DEBUG, APITag.UTILS});
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        String remoteAddr = req.getRemoteAddr();

        // The empty branch simply falls through to building the report, and only the else branch
        // returns early.
        if (LOCALHOSTONLY.isLocalRequest(req)) {
            // continue
        } else {
            JsonObject jo = new JsonObject();
            jo.addProperty("error","(Debug_peeringinfo) illegal attempt from non-localhost source " + remoteAddr );
            NetworkParametersAnneBase.getInstance().otherLog("(Debug_peeringinfo) illegal attempt from non-localhost source " + remoteAddr );
            return jo;
        }

        JsonObject jsonResp = new JsonObject();

        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        int h = ANNE.getBlockchain().getHeight();
        jsonResp.addProperty("height", h);

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        // Wall-clock milliseconds, so a caller can compare this with its own clock.
        Long annode_time = System.currentTimeMillis();
        String pubKey = NetworkParametersAnneBase.getInstance().getNodePubKey();
        // The account id is rendered as an unsigned decimal string.
        String node_nid = Conversions.getUnsignedString( NetworkParametersAnneBase.getInstance().getNodeAccountId() );
        jsonResp.addProperty("annode_time", annode_time);
        jsonResp.addProperty("annode_pubKey", pubKey);
        jsonResp.addProperty("annode_nid", node_nid);
        jsonResp.addProperty("annode_address", Peers.getMyAddress() );
        jsonResp.addProperty("annode_name", npab.getAnnodeName() );
        jsonResp.addProperty("annode_mode", ANNE.getBlockchainProcessor().getANNODEMODEName() );

        // FIGURE OUT WHAT SELF URI SHOULD BE SET TO

        String node_uri = npab.getNodeURI();
        String remoteHost = req.getRemoteHost();
        PropertyService ps = ANNE.getPropertyService();

        String node_uri_used = "";
        Boolean localhost = false;

        if((node_uri.indexOf("localhost") == -1) && (node_uri.indexOf("127.0.0.1") == -1)) {
            // remoteHost must equal one of exactly these three strings, with only the "localhost"
            // comparison ignoring case.
            if( !"[0:0:0:0:0:0:0:1]".equals(remoteHost)
                                    &&
                    !"127.0.0.1".equals(remoteHost)
                                    &&
                    !"localhost".equalsIgnoreCase(remoteHost) ) {
                jsonResp.addProperty("annode_uri", node_uri);
                node_uri_used = node_uri;
            } else { // request comes from this machine ** point it at the local API port
                int port = ps.getInt(Props.API_PORT);
                jsonResp.addProperty("annode_uri", "localhost:" + port );
                node_uri_used = "localhost:" + port;
                localhost = true;
            }
        } else { // SELF HOST IS LOCALHOST OR 127.0.0.1
            jsonResp.addProperty("annode_uri", node_uri);
            node_uri_used = node_uri;
        }

        jsonResp.addProperty("localhost", localhost);

        // ** WHAT ANNOUNCED SELFHOST URI WHAT SET TO
        String nodeUri_declared = ps.getString(Props.NODE_URI);
        jsonResp.addProperty("annode_uri_declared", nodeUri_declared);

        // Both branches give the declared URI: when the two differ it is used directly, and when
        // they are equal node_uri_used already holds it.
        if (!node_uri_used.equals(nodeUri_declared)) {
            jsonResp.addProperty("external_link_maker_uri", nodeUri_declared);
        } else {
            jsonResp.addProperty("external_link_maker_uri", node_uri_used);
        }

        if (!ps.getBoolean(Props.ANNE_CALLS_LINKS)) {
            jsonResp.addProperty("ANNE_CALLS_LINKS", false);
        } else {
            jsonResp.addProperty("ANNE_CALLS_LINKS", true);
        }

        // Ports are read straight from properties on every call, not cached.
        jsonResp.addProperty("api_port", ps.getInt(Props.API_PORT) );
        jsonResp.addProperty("p2p_port", ps.getInt(Props.P2P_PORT) );

        // STUN SERVLET
        jsonResp.addProperty("stun_port", ps.getInt(Props.STUN_PORT) );
        if (!ps.getBoolean(Props.STUN_SERVLET)) {
             jsonResp.addProperty("SELF_STUN_SERVLET", false);
        } else {
            jsonResp.addProperty("SELF_STUN_SERVLET", true);
        }

        //Websockets chaindata
        if (BPI.bWEBSOCKETS_ON) {

            JsonObject wscd = new JsonObject();
            wscd.addProperty("status", "on");

            // The processor writes its own websocket details into wscd before the session count is
            // added.
            BPI.wsSocketsDebug(wscd);

            // The chaindata section also uses the key "ad_sessions", but its count comes from
            // ChaindataWebsocket.
            wscd.addProperty("ad_sessions", ChaindataWebsocket.getSessionCnt());
            jsonResp.add("websockets_chaindata", wscd);

        } else {
            JsonObject wscd = new JsonObject();
            wscd.addProperty("status","off");
            jsonResp.add("websockets_chaindata", wscd);
        }

        // Websockets altdata
        if (BPI.bALTDATA_WEBSOCKET_ON) {

            JsonObject wsad = new JsonObject();
            wsad.addProperty("status", "on");

            wsad.addProperty("ad_sessions",AltdataWebsocket.getSessionCnt());
            jsonResp.add("websockets_altdata", wsad);

        } else {
            JsonObject wsad = new JsonObject();
            wsad.addProperty("status","off");
            jsonResp.add("websockets_altdata", wsad);
        }

        //ALL_PEERS
        JsonArray peersA = new JsonArray();

        for (Peer peer2 : Peers.getAllPeers()) {
            // Every peer returned by getAllPeers must be a PeerImpl, or this cast throws
            // ClassCastException and the whole report fails.
            PeerImpl peer = (PeerImpl) peer2;
            JsonObject po = new JsonObject();
            po.addProperty("peer_addr", peer.getPeerAddress() );
            po.addProperty("announced_addr", peer.getAnnouncedAddress() );
            po.addProperty("port", peer.getPort() );
            po.addProperty("nickname", peer.getNick());
            po.addProperty("nidlongstr", peer.getAnnodeNidString());

            // Peers with no public key bytes get an empty string, so "pubkey" is present in every
            // record.
            if (peer.getPubKeyBytes() != null) {
                po.addProperty("pubkey", Conversions.bytesToHex(peer.getPubKeyBytes()) );
            } else {
                po.addProperty("pubkey", "");
            }

            // The peer's mode value is turned into a name by this node's processor, the same
            // lookup used for annode_mode above.
            po.addProperty("annode_mode", BPI.getANNODEMODEName(peer.getAnnodeMode()));
            po.addProperty("inbound_state", peer.getInState().toString() );
            po.addProperty("inbound_lastUpdate", peer.getLastInUpdated() + "secs ago");
            po.addProperty("outbound_state", peer.getOutState().toString() );
            po.addProperty("outbound_lastUpdate", peer.getLastOutUpdated() + " secs ago");

            int theirH = peer.getLastKnownHeight();
            po.addProperty("blockchainHeight", theirH);

            po.addProperty("blacklisted",peer.isBlacklisted());
            po.addProperty("sleeping", peer.isSleeping());

            // po goes into the array before its remaining properties are set, and they still
            // appear because the array holds the same object.
            peersA.add(po);

            po.addProperty("green_green", peer.isGreenGreen());
            po.addProperty("cools", peer.getCools());
            po.addProperty("penalities", peer.getConnectionErrorPauses());
            po.addProperty("wellknown", peer.isWellKnown());
            po.addProperty("rebroadcast_target", peer.isRebroadcastTarget());

            po.addProperty("clocktime_ms_adjust", peer.getClockDiff());

        }
        jsonResp.add( "all_peers",  peersA );

        // The discoveries array is supplied by the network parameters and is given the request.
        JsonArray discoveries = npab.getLocalHostOnlyJO( req );
        jsonResp.add("discoveries", discoveries);

        JsonArray superBL = new JsonArray();
        // Entries are typed as Object here, and each is reported by its toString form.
        for(Object bl : Peers.getSuperBlacklist()) {
            String addr = bl.toString();
            superBL.add(addr);
        }
        jsonResp.add("super_blacklist", superBL );

        return jsonResp;
    }
}
//LEGO_DEBUG_PEERINGINFO_END
