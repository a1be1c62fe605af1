/*
 * Handles a peer's phone-test request. It requires four fields, repackages them as a "phoneTest"
 * message and pushes that to the local websocket for the target NID. It then acknowledges the
 * sender. The first missing field, checked in the order sender_nid, target_nid, test_msg,
 * remoteAddr, ends the request with an error response.
 */
package anne.peer;

import anne.external_data.LocalhostOnlyWebsocket;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Conversions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class PhoneTest implements PeerServlet.PeerRequestHandler {
	
	
	@Override
	public JsonElement processRequest(JsonObject request, Peer peer) {
		// Get sender and target NIDs
		if (request.get("sender_nid") == null) {
			return errorResponse("sender_nid must be set");
		}
		String senderNidLongstr = request.get("sender_nid").getAsString();
		
		if (request.get("target_nid") == null) {
			return errorResponse("target_nid must be set");
		}
		String targetNidLongstr = request.get("target_nid").getAsString();
		
		// Get test message
		if (request.get("test_msg") == null) {
			return errorResponse("test_msg must be set");
		}
		String test_msg = request.get("test_msg").getAsString();

		// Get test client IP
		if (request.get("remoteAddr") == null) {
			return errorResponse("remoteAddr must be set");
		}
		String remoteAddr = request.get("remoteAddr").getAsString();
		
		System.out.println("PHONE TEST: to " + targetNidLongstr + " from " + senderNidLongstr);
		
		// Forward test to browser
		JsonObject jo = new JsonObject();
		jo.addProperty("type", "phoneTest");
		jo.addProperty("senderNid", senderNidLongstr);
		jo.addProperty("targetNid", targetNidLongstr);
		jo.addProperty("remoteAddr", remoteAddr);
		jo.addProperty("test_msg", test_msg);
		
		// Only the websocket lookup uses the converted long. The forwarded JSON keeps the NID
		// strings exactly as received.
		Long targetNid = Conversions.getSignedLong
			(targetNidLongstr);
		LocalhostOnlyWebsocket.sendVideoSignal(jo, targetNid);
		
		// acknowledge
		JsonObject response = new JsonObject();
		// Success is set without checking any result from sendVideoSignal, so it means the message
		// was handed on, not that a browser got it.
		response.addProperty("success", true);
		response.addProperty("message", "Phone test forwarded to browser");

		NetworkParametersAnneBase.getInstance().otherLog("Phone test forwarded to browser");
		
		return response;
	}
	
	/**
	 * Error replies have the shape {"success": false, "error": text}, for example {"success":
	 * false, "error": "test_msg must be set"}.
	 */
	private JsonObject errorResponse(String error) {
		JsonObject response = new JsonObject();
		response.addProperty("success", false);
		response.addProperty("error", error);
		return response;
	}
}
