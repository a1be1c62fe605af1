/*
 * Admin-only handler that super-blacklists a peer chosen by its peer uid. The api key is checked
 * first against the configured admin list, then the uid is resolved through Peers and the peer is
 * nuked, and a status/message object reports the outcome.
 */
package anne.http.queries;

import anne.ANNE;
import anne.http.APITag;
import anne.peer.Peer;
import anne.peer.Peers;
import anne.props.Props;

import brs.http.APIServlet;
import brs.http.JSONResponses;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class NukePeer extends APIServlet.JsonRequestHandler {

	
    /**
     * This list is read once in the constructor, so edits to the admin key property take effect
     * only when a new handler is built.
     */
    private final List<String> apiAdminKeyList;
    
	public NukePeer() {
	    super(new APITag[] {APITag.PEER_INFO}, "apiKey", "puid");
	    apiAdminKeyList = ANNE.getPropertyService().getStringList(Props.API_ADMIN_KEY_LIST);

	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
		String apiKey = req.getParameter("apiKey");
		if(!apiAdminKeyList.contains(apiKey)){
			return JSONResponses.ERROR_NOT_ALLOWED;
		}
		
		// This line is reached only after the key check, so unauthorized callers never get as far
		// as the uid parse; a missing or non-numeric puid makes Integer.valueOf throw.
		Integer peer_uid =  Integer.valueOf(req.getParameter("puid"));
		
		Peer peer = Peers.getPeerByPeerUID(peer_uid);
		if(peer == null){
			JsonObject json = new JsonObject();
			json.addProperty("status", "bad");
			json.addProperty("message", "we don't have that peer to nuke");
			return json;
		}
		
		peer.nukePeerSuperBlacklist("nuked from API");
		JsonObject json = new JsonObject();
		json.addProperty("status", "good");
		json.addProperty("message", "peer nuked");
		return json;
	}

}
