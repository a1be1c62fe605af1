/*
 * Serves a WebSocket endpoint through which clients subscribe to pushed signaling messages, and
 * fans those messages out to matching subscribers. The nested servlet registers the endpoint
 * class, so Jetty creates one instance per connection, and that instance keeps its own session and
 * subscription map. Static maps tie each session to that map and each client key (IP plus
 * User-Agent) to its latest session, so a new connection from the same key closes the older one.
 * Clients send JSON with a "subscribe" field ("ping" or "video-esignal") or an unsubscribe
 * request. The static sendVideoESignal walks all sessions and sends asynchronously to those whose
 * video-esignal subscription passes its filter.
 */
package anne.external_data;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.utils.Conversions;

import brs.util.JSON;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import org.eclipse.jetty.websocket.api.CloseException;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketError;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

@WebSocket
public class EncryptedSockets {

    
    @SuppressWarnings("serial")
    public static class EncryptedSocketsService extends WebSocketServlet {
        @Override
        public void configure(WebSocketServletFactory factory) {
        	// 1000 * 60 * 10 = 600000 ms, so Jetty closes a connection after ten minutes without
        	// traffic.
        	factory.getPolicy().setIdleTimeout(1000 * 60 * 10);
            factory.register(EncryptedSockets.class);
        }
    }
    
    /**
     * Sessions are added and removed on connection threads and iterated by sendVideoESignal on the
     * caller's thread, hence a concurrent set.
     */
    private static final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    /**
     * Each value is the connection's own waiting_on_data object, so later changes to that map in
     * handleMessage are already visible here.
     */
    private static final Map<org.eclipse.jetty.websocket.api.Session, HashMap<String, Subscription>> userSessionMap = new ConcurrentHashMap<>();
    // Track active sessions by client identifier (IP + User-Agent) to prevent multiple sessions from same client
    private static final Map<String, Session> clientIdentifierToSession = new ConcurrentHashMap<>();
    /**
     * Set in handleConnect and read by send, stop and handleClose; every instance serves exactly
     * one connection.
     */
    private Session session;
    
    public static final int getSessionCnt() {
    	return sessions.size();
    }
    
    private static final Gson gson = new Gson();
    /**
     * Allowed subscription names, all lowercase, because requests are lowercased before the
     * contains check.
     */
    private static ArrayList<String> subscribes;    
    static {
        subscribes = new ArrayList<>(Arrays.asList("video-esignal"));
    }

    @OnWebSocketConnect
    public void handleConnect(Session session) {
        this.session = session;
        
        // Get client identifier (IP + User-Agent) to prevent multiple sessions from same client
        String clientIp = session.getRemoteAddress().getAddress().getHostAddress();
        String userAgent = session.getUpgradeRequest().getHeader("User-Agent");
        // A missing User-Agent header becomes "unknown", so clients on one host with different
        // User-Agent strings count as separate clients.
        String clientIdentifier = clientIp + "|" + (userAgent != null ? userAgent : "unknown");
        
        // Close any existing session from the same client (IP + User-Agent)
        Session oldSession = clientIdentifierToSession.get(clientIdentifier);
        // The equals check keeps a repeated connect for the same session from closing the session
        // being registered.
        if (oldSession != null && oldSession.isOpen() && !oldSession.equals(session)) {
            try {
                // Send disconnect message to old session
                JsonObject disconnectMsg = new JsonObject();
                disconnectMsg.addProperty("status", "disconnected");
                disconnectMsg.addProperty("reason", "new_connection_from_same_client");
                // The notice goes out before close(), since a closed session can no longer receive
                // it.
                oldSession.getRemote().sendString(gson.toJson(disconnectMsg));
                oldSession.close();
                
                // Remove from tracking maps
                sessions.remove(oldSession);
                userSessionMap.remove(oldSession);
                
                System.out.println("Closed old session for client: " + clientIdentifier);
            } catch (Exception e) {
                // Only log errors when closing old session
                System.out.println("Error closing old session: " + e.getMessage());
            }
        }
        
        sessions.add(session);
        // Registers this connection's map, still empty, so sendVideoESignal can find it.
        userSessionMap.put(session, waiting_on_data);
        // Overwrites any earlier session for the key, so the map always holds the most recent
        // connection.
        clientIdentifierToSession.put(clientIdentifier, session);
    }

    @OnWebSocketClose
    public void handleClose(int statusCode, String reason) {
        sessions.remove(session);
        userSessionMap.remove(session);

        // Also remove from clientIdentifierToSession map
        clientIdentifierToSession.entrySet().removeIf(entry -> entry.getValue().equals(session));
    }
    
    /**
     * get, put and remove are synchronized because handleMessage changes the map on the connection
     * thread while sendVideoESignal reads it from other threads; other HashMap methods are not
     * overridden and stay unsynchronized.
     */
    private HashMap<String, Subscription> waiting_on_data = new HashMap<String, Subscription>() {
        @Override
        public synchronized Subscription get(Object key) {return super.get(key);}
        @Override
        public synchronized Subscription put(String key, Subscription value) {return super.put(key, value);}
        @Override
        public synchronized Subscription remove(Object key) {return super.remove(key);}
    };
    @OnWebSocketMessage
    public void handleMessage(String message) {
        JsonObject dataJO = JSON.parseObject(message);
        
        // Check for unsubscribe with disconnect flag
        if (dataJO != null && dataJO.has("unsubscribe") && dataJO.has("disconnect")) {
            // Lowercased to match the lowercase keys stored by the subscribe path.
            String subscriptionType = dataJO.get("unsubscribe").getAsString().toLowerCase();
            boolean disconnect = dataJO.get("disconnect").getAsBoolean();
            
            if (disconnect) {
                // Remove this subscription from waiting_on_data
                waiting_on_data.remove(subscriptionType);
                userSessionMap.put(session, waiting_on_data);
                
                JsonObject response = new JsonObject();
                response.addProperty("status", "good");
                response.addProperty("message", "Unsubscribed and cleaned up");
                send(response);
                return;
            }
        }
        
        if (dataJO == null || dataJO.get("subscribe") == null) {
            JsonObject joERROR = new JsonObject();
            joERROR.addProperty("status", "bad");
            joERROR.addProperty("reason", "missing subscribe");
            send(joERROR);
            return;
        }
        // Trimmed and lowercased, so " Video-ESignal " is accepted as "video-esignal".
        String subscribe = JSON.getAsString(dataJO.get("subscribe")).trim().toLowerCase();
        if (subscribe.equals("ping")) {
            JsonObject joGood = new JsonObject();
            joGood.addProperty("status", "good");
            joGood.addProperty("subscription", "ping");
            send(joGood);
            return;
        }
        // Unknown names get status "bad" with the requested name echoed back, and nothing is
        // stored.
        if ( ! subscribes.contains(subscribe.toLowerCase()) ) {
            JsonObject joERROR = new JsonObject();
            joERROR.addProperty("status", "bad");
            joERROR.addProperty("subscription", subscribe);
            joERROR.addProperty("message", "unhandled subscribe " + subscribe);
            send(joERROR);
            return;
        }
        
        Subscription sub = null;
        Long filter_nid = null;
        String filter_nid_prop = null;
        if ((dataJO.get("filter_nid") != null) && (dataJO.get("filter_nid_prop") != null)) {
            filter_nid = Conversions.getAsLongFromJSON(dataJO, "filter_nid");
            filter_nid_prop = JSON.getAsString(dataJO.get("filter_nid_prop"));            
        }
        

        if (subscribe.equals("video-esignal")) {
            sub = new Subscription(subscribe);
            // The filter is set only when both filter_nid and filter_nid_prop are present;
            // otherwise setNidFilter is not called on the new subscription.
            if ((dataJO.get("filter_nid") != null) && (dataJO.get("filter_nid_prop") != null)) {
	            filter_nid = Conversions.getAsLongFromJSON(dataJO, "filter_nid");
	            filter_nid_prop = JSON.getAsString(dataJO.get("filter_nid_prop"));
	            sub.setNidFilter(filter_nid_prop, filter_nid);
            }
            // Keep only one video-esignal subscription per websocket client
            waiting_on_data.remove("video-esignal");
            waiting_on_data.put(subscribe, sub);
            userSessionMap.put(session, waiting_on_data);
            
            // Send confirmation
            JsonObject joGood = new JsonObject();
            joGood.addProperty("status", "good");
            joGood.addProperty("subscription", subscribe);
            joGood.addProperty("message", "Video signaling subscription active");
            send(joGood);
            return;
        }
        
        // Handle other subscription types
        sub = new Subscription(subscribe);
        waiting_on_data.put(subscribe, sub);
        userSessionMap.put(session, waiting_on_data);
        
        JsonObject joGood = new JsonObject();
        joGood.addProperty("status", "good");
        joGood.addProperty("subscription", subscribe);
        joGood.addProperty("message", "subscription to " + subscribe + " accepted");
        send(joGood);
    }

    @OnWebSocketError
    public void handleError(Throwable error) {
        // Timeouts and close exceptions print a single line; any other error prints its full stack
        // trace.
        if (error instanceof TimeoutException) {
        	System.out.println("socket TimeoutException.");
        } else if (error instanceof CloseException) {
        	System.out.println("CloseException.");
        } else {
            error.printStackTrace();
        }
    }

    /**
     * Sends nothing if the session is already closed; an IOException is printed and not rethrown,
     * so callers never learn of a failed send.
     */
    private void send(JsonObject messageJO) {
    	String message = gson.toJson(messageJO);
        try {
            if (session.isOpen()) {
                session.getRemote().sendString(message);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stop() {
        try {
            session.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON is built and serialized once, then shared by every recipient, so the cost does not
     * grow with the number of subscribers.
     */
    public static void sendVideoESignal(JsonObject encryptedData, Long targetNid) {
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
		int annode_mode = BPI.getANNODEMODE();
        
        // Construct the message using JsonObject directly
        JsonObject sendJO = new JsonObject();
        sendJO.addProperty("status", "good");
        sendJO.addProperty("subscription", "video-esignal");
        
        // Copy the encrypted data object before adding fields to it
        JsonObject signalJO = encryptedData.deepCopy(); // Deep copy to ensure isolation
        signalJO.addProperty("annode_mode", Integer.valueOf(annode_mode));
        // Include target for server-side filtering
        if (targetNid != null) {
            // targetNid is placed inside the copied data, which is also the object handed to
            // filterPass, so filters can see it.
            signalJO.addProperty("targetNid", Conversions.getUnsignedString(targetNid));
        }
        sendJO.add("edata", signalJO);
        
        String message = gson.toJson(sendJO);
        
        for (org.eclipse.jetty.websocket.api.Session session : sessions) {
            if (session.isOpen()) {
                HashMap<String, Subscription> waiting_on_data = userSessionMap.get(session);
                // A session can be in the set before its map is registered in handleConnect; such
                // a session is skipped.
                if (waiting_on_data == null) continue;
                
                Subscription sub = waiting_on_data.get("video-esignal");
                // Fan-out only to video-esignal subscribers whose filter passes
                if (sub == null || !sub.filterPass(signalJO)) continue;
                
                String sessionMessage = message;
                
                // Each send runs on the common ForkJoinPool, so this method returns before
                // delivery, sends to different sessions have no fixed order, and failures are only
                // printed.
                CompletableFuture.runAsync(() -> {
                    try {
                        session.getRemote().sendString(sessionMessage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }
}
