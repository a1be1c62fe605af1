/*
 * Gathers this node's identity, chain height, URIs, configured ports and websocket state into one
 * JSON object for debugging peering. Values are read from the blockchain, the
 * NetworkParametersAnneBase singleton, Peers and the property service. The websocket sections
 * always carry a "status" of "on" or "off", and the other fields they hold depend on the
 * processor's flags.
 */
package anne.http.queries;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.external_data.AltdataWebsocket;
import anne.external_data.ChaindataWebsocket;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.props.PropertyService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class Debug_Xpeeringinfo_public extends APIServlet.JsonRequestHandler {
  public Debug_Xpeeringinfo_public() {
    super(new APITag[] { APITag.DEBUG, APITag.UTILS });
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    JsonObject jsonResp = new JsonObject();

    BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();

    int h = ANNE.getBlockchain().getHeight();
    jsonResp.addProperty("height", h);

    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    // Plain system time in milliseconds, without the peer time service's adjustment.
    Long annode_time = System.currentTimeMillis();
    String pubKey = NetworkParametersAnneBase.getInstance().getNodePubKey();
    // The node account id is shown only in unsigned form.
    String node_nid = Conversions.getUnsignedString(NetworkParametersAnneBase.getInstance().getNodeAccountId());

    jsonResp.addProperty("annode_time", annode_time);
    jsonResp.addProperty("annode_pubKey", pubKey);
    jsonResp.addProperty("annode_nid", node_nid);
    jsonResp.addProperty("annode_address", Peers.getMyAddress());
    jsonResp.addProperty("annode_name", npab.getAnnodeName());
    jsonResp.addProperty("annode_mode", ANNE.getBlockchainProcessor().getANNODEMODEName());

    String node_uri = npab.getNodeURI();
    PropertyService ps = ANNE.getPropertyService();
    String node_uri_used = "";
    // localhost stays false and node_uri_used is set to node_uri, so the reported "localhost" is
    // false on every call.
    Boolean localhost = false;
    jsonResp.addProperty("annode_uri", node_uri);
    node_uri_used = node_uri;
    jsonResp.addProperty("localhost", localhost);

    // The NODE_URI property as configured, shown beside the URI the network parameters report, so
    // the two can be compared.
    String nodeUri_declared = ps.getString(Props.NODE_URI);
    jsonResp.addProperty("annode_uri_declared", nodeUri_declared);

    // Both branches yield the declared value. If the strings differ, the declared value is used.
    // If they are equal, node_uri_used is the same string.
    if (!node_uri_used.equals(nodeUri_declared)) {
      jsonResp.addProperty("external_link_maker_uri", nodeUri_declared);
    } else {
      jsonResp.addProperty("external_link_maker_uri", node_uri_used);
    }
    // The property is copied out as an explicit true or false flag.
    if (!ps.getBoolean(Props.ANNE_CALLS_LINKS)) {
      jsonResp.addProperty("ANNE_CALLS_LINKS", false);
    } else {
      jsonResp.addProperty("ANNE_CALLS_LINKS", true);
    }
  
    jsonResp.addProperty("api_port", ps.getInt(Props.API_PORT));
    jsonResp.addProperty("p2p_port", ps.getInt(Props.P2P_PORT));
    jsonResp.addProperty("stun_port", ps.getInt(Props.STUN_PORT));
    // Reports whether the self STUN servlet property is enabled.
    if (!ps.getBoolean(Props.STUN_SERVLET)) {
      jsonResp.addProperty("SELF_STUN_SERVLET", false);
    } else {
      jsonResp.addProperty("SELF_STUN_SERVLET", true);
    }

    // When chaindata websockets are on, the processor is given the sub-object to add its own debug
    // fields, and the chaindata session count is added under "ad_sessions".
    if (BPI.bWEBSOCKETS_ON) {
      JsonObject wscd = new JsonObject();
      wscd.addProperty("status", "on");
      BPI.wsSocketsDebug(wscd);
      wscd.addProperty("ad_sessions", ChaindataWebsocket.getSessionCnt());
      jsonResp.add("websockets_chaindata", wscd);
    } else {
      JsonObject wscd = new JsonObject();
      wscd.addProperty("status", "off");
      jsonResp.add("websockets_chaindata", wscd);
    }
    // The altdata section gets its own session count from AltdataWebsocket, also under the key
    // "ad_sessions".
    if (BPI.bALTDATA_WEBSOCKET_ON) {
      JsonObject wsad = new JsonObject();
      wsad.addProperty("status", "on");
      wsad.addProperty("ad_sessions", AltdataWebsocket.getSessionCnt());
      jsonResp.add("websockets_altdata", wsad);
    } else {
      JsonObject wsad = new JsonObject();
      wsad.addProperty("status", "off");
      jsonResp.add("websockets_altdata", wsad);
    }

    return jsonResp;
  }
}
