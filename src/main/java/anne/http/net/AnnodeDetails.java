/*
 * Builds a status snapshot of this node as JSON. The snapshot covers chain height and last block,
 * network name, supply figures, neuron and relon counts, node identity, feature flags from
 * TheMother, clock adjustment, mempool state, websocket state and alt-data debug info. Most values
 * go into a "result" object. The chosen annode_uri and the alt-data debug objects sit beside it at
 * the top level with status and results. A truthy debug parameter adds the processor's tracking
 * variables to the result.
 */
package anne.http.net;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.NUMINER.NuminerHelper;
import anne.external_data.AltDataHandler;
import anne.external_data.AltdataWebsocket;
import anne.external_data.ChaindataWebsocket;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.TheMother;

import brs.LegacyException;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.props.PropertyService;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.servlet.http.HttpServletRequest;

public final class AnnodeDetails extends APIServlet.JsonRequestHandler {

    private static final String PARAMETER_DEBUG = "debug";

    public AnnodeDetails() {
        super(new APITag[]{APITag.MESSAGES}, PARAMETER_DEBUG);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException,LegacyException.NotCurrentlyValidException {
    	
    	Long annode_time = System.currentTimeMillis();
		String pubKey = NetworkParametersAnneBase.getInstance().getNodePubKey();
		// The node account id is rendered unsigned, so an id above Long.MAX_VALUE does not appear
		// as a negative number.
		String node_nid=Conversions.getUnsignedString(NetworkParametersAnneBase.getInstance().getNodeAccountId());
		Integer height = ANNE.getBlockchain().getHeight();
    	int countRelons = DBHelper.countRelons();
    	int countNeurons = DBHelper.countNeurons();
    	int countAwarenessRelons = DBHelper.countAwarenessRelons();
    	int countPaymentRelons = DBHelper.countPaymentRelons();

        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();
        jObj.addProperty("height", height);
        jObj.addProperty("last_blockid", ANNE.getBlockchain().getLastBlock().getStringId());
        jObj.addProperty("network", ANNE.getPropertyService().getString(Props.NETWORK_NAME));
        // Circulating supply is the chain's total mined amount, and total supply is a fixed value.
        // Both are sent as strings.
        jObj.addProperty("circulating_supply", ANNE.getBlockchain().getTotalMined()+"");
        jObj.addProperty("total_supply", "220000000000000");
        jObj.addProperty("cnt_neurons", countNeurons);
        jObj.addProperty("cnt_relons", countRelons);
        jObj.addProperty("cnt_awareness_relons", countAwarenessRelons);
        jObj.addProperty("cnt_payment_relons", countPaymentRelons);
        
        jObj.addProperty("annode_time", annode_time);
        jObj.addProperty("annode_pubKey", pubKey);

       	jObj.addProperty("annode_nid", node_nid);
		NetworkParametersAnneBase npab=NetworkParametersAnneBase.getInstance();
		jObj.addProperty("annode_name",npab.getAnnodeName());
		jObj.addProperty("annode_mode",ANNE.getBlockchainProcessor().getANNODEMODEName());
        //here we have to use intellegance, were there, is there a port specified.. is user conencting via "localhost", 
        //if so....obviously they come from same machine
        
        String node_uri = npab.getNodeURI();
        String remoteHost = req.getRemoteHost();
        PropertyService ps = ANNE.getPropertyService();
        
        String node_uri_used="";
        Boolean localhost=false;
        
         // If the configured node URI already names a loopback host, it is returned unchanged.
         // Otherwise a caller connecting from loopback gets "localhost:<API port>", for example
         // "localhost:9000" when the API port is 9000. Any other caller gets the configured URI.
         if(node_uri.indexOf("[0:0:0:0:0:0:0:1]") != -1 || node_uri.indexOf("localhost")!= -1 || node_uri.indexOf("127.0.0.1") != -1) {
        	 //dont care
		      jsonResp.addProperty("annode_uri",node_uri);
		      node_uri_used=node_uri;
        }else if("[0:0:0:0:0:0:0:1]".equals(remoteHost) || "127.0.0.1".equals(remoteHost) || "localhost".equalsIgnoreCase(remoteHost)) {
        	  int port = ps.getInt(Props.API_PORT);
		      jsonResp.addProperty("annode_uri","localhost:"+port);
		      node_uri_used="localhost:"+port;
		      localhost=true;
        	
        }else{
        	jsonResp.addProperty("annode_uri",node_uri);
	        node_uri_used=node_uri;
        }
        
        jObj.addProperty("annode_address",Peers.getMyAddress());
        TheMother mother =NetworkParametersAnneBase.getInstance().getTheMother();
        // The bounty, ASDF, PDN and ANNDLE flags are read from TheMother held in the shared
        // network parameters.
        jObj.addProperty("bounty_active",mother.isBOUNTYactive());
        jObj.addProperty("asdf_active",mother.isASDFactive());
        jObj.addProperty("pdn_active",mother.isPDNSactive());
        jObj.addProperty("anndle_active",mother.isANNDLEactive());
        jObj.addProperty("clocktime_ms_adjust",Peers.timeService.getMSAdjust());
        jObj.addProperty("mempool_ok",ANNE.getBlockchainProcessor().memPoolOK());
        jObj.addProperty("numiner_entries_in_mempool",NuminerHelper.getMempoolNumineEntires()+"");

        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();

        // The websocket sections are always present, with status "on" or "off". Only the "on"
        // chaindata branch adds the processor's socket debug fields and a session count.
        if(BPI.bWEBSOCKETS_ON) {
        	JsonObject wscd =new JsonObject();
        	wscd.addProperty("status","on");
        	BPI.wsSocketsDebug(wscd);
        	// The "ad_sessions" key here holds the chaindata websocket session count, not the
        	// alt-data one.
        	wscd.addProperty("ad_sessions",ChaindataWebsocket.getSessionCnt());

        	jObj.add("websockets_chaindata",wscd);
        }else {
        	JsonObject wscd =new JsonObject();
        	wscd.addProperty("status","off");
        	jObj.add("websockets_chaindata",wscd);
        	
        }
        
        
        
        if(BPI.bALTDATA_WEBSOCKET_ON) {
        	JsonObject wsad =new JsonObject();
        	wsad.addProperty("status","on");
        	wsad.addProperty("ad_sessions",AltdataWebsocket.getSessionCnt());
        	jObj.add("websockets_altdata",wsad);
        }else {
        	JsonObject wsad =new JsonObject();
        	wsad.addProperty("status","off");
        	jObj.add("websockets_altdata",wsad);
        	
        }
        

        //ALT DATA DEBUG STUFFS
        Peer self_peer = Peers.getSelfPeer();
        // Alt-data debug is added only when a self peer exists. The cast to PeerImpl gives access
        // to its ADM field.
        if(self_peer!=null) {
        	jsonResp.add("aldDataDebug",((PeerImpl)self_peer).ADM.getDebugJO());
        }
        JsonObject ADH_JO= AltDataHandler.getDebugJO();
        // AltDataMeta is included only when the handler returns a debug object.
        if(ADH_JO!=null) {
        	jsonResp.add("AltDataMeta",ADH_JO);
        }

        
        String debug = req.getParameter(PARAMETER_DEBUG);
        
        // Debug mode accepts "1" or "true" in any letter case. A missing parameter makes
        // parseBoolean return false.
        if ("1".equals(debug) || (Boolean.parseBoolean(debug))) {
        	ANNE.getBlockchainProcessor().OPT_TRACK.addVarsToJSON(jObj);
        }

        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jObj);
        // "results" is sent as the string "1", not as a number.
        jsonResp.addProperty("results", "1");

        return jsonResp;
    }
}
