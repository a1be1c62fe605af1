package anne.external_data;

import anne.ACABLES.a2acable_msg_headless;
import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.utils.CDEBUG;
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

/**
 * Handle Websocket.
 */
@WebSocket
public class LocalhostOnlyWebsocket {

    /**
     * Jetty Websocket service
     */
    @SuppressWarnings("serial")
    public static class LocalhostOnlyWebsocketService extends WebSocketServlet {

        @SuppressWarnings("deprecation")
        @Override
        public void configure(WebSocketServletFactory factory) {
            factory.getPolicy().setIdleTimeout(600000);
            factory.register(LocalhostOnlyWebsocket.class);
        }

        // loopback callers only, as the other local-only parts (LOCALHOSTONLY.isLocalRequest)
        @Override
        protected void service(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp)
                throws javax.servlet.ServletException, IOException {
            if (!anne.http.localhost_only.LOCALHOSTONLY.isLocalRequest(req)) {
                resp.sendError(javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            super.service(req, resp);
        }
    }

    /**
     * Basic Session management using a basic Set but with concurrent access
     * support.
     */
    private static final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private static final Map<Session, HashMap<String,Subscription>> userSessionMap = new ConcurrentHashMap<>();
    //This is this user's Session ... it is preset when a user touches this socket
    private Session session;
    /**
     * Get number of sessions
     * @return number of sessions
     */
    public static final int getSessionCnt() {
        return sessions.size();
    }
    /**
     * Websocket stuff
     */
    private static final Gson gson = new Gson(); //Json
    private static ArrayList<String> subscribes = new ArrayList<>(Arrays.asList(
            "ping",
            "oncable",
            "video-signal"
            ));
    private HashMap<String, Subscription> waiting_on_data = new HashMap<>();

    //Lifecycle event when a user connects to this socket
    @OnWebSocketConnect
    public void handleConnect(Session session) {
        this.session = session;
        sessions.add(session);
        userSessionMap.put(this.session, waiting_on_data);
    }
    //Lifecycle event when a user disconnects from this socket
    @OnWebSocketClose
    public void handleClose(int statusCode, String reason) {
        CDEBUG.printf(CDEBUG.GREEN, "Connection closed with statusCode=" + statusCode);
        sessions.remove(session);
        userSessionMap.remove(session, waiting_on_data);
    }
    //Lifecycle event when a user sends a message to this socket
    @OnWebSocketMessage
    public void handleMessage(String message) {
        JsonObject dataJO = JSON.parseObject(message);
        //Make sure has a "subscribe"
        if (dataJO == null || dataJO.get("subscribe") == null) {
            //abort
            JsonObject joERROR = new JsonObject();
            joERROR.addProperty("status", "bad");
            joERROR.addProperty("reason", "missing subscribe");
            send(joERROR);
            return;
        }
        //We have a "subscribe" so continue
        String subscribe = JSON.getAsString(dataJO.get("subscribe")).trim().toLowerCase();
        if (subscribe.equals("ping")) {
            //respond
            JsonObject joGood = new JsonObject();
            joGood.addProperty("status", "good");
            joGood.addProperty("subscription", "ping");
            send(joGood);
            return;
        }
        //Make sure this is a known subscribe
        if (!subscribes.contains(subscribe.toLowerCase())) {
            JsonObject joERROR = new JsonObject();
            joERROR.addProperty("status", "bad");
            joERROR.addProperty("subscription", subscribe);
            joERROR.addProperty("message", "unhandled subscribe " + subscribe);
            send(joERROR);
            return;
        }
        //Do we have a "special"?
        String special = JSON.getAsString(dataJO.get("special")); //may be null
        if (special != null) {
            System.out.println("we have a special " + special);
        }
        //set up NID filter
        Subscription sub = null;
        Long filter_nid = null;
        String filter_nid_prop = null;
        if ((dataJO.get("filter_nid") != null) && (dataJO.get("filter_nid_prop") != null)) {
            filter_nid = Conversions.getAsLongFromJSON(dataJO, "filter_nid");
            filter_nid_prop = JSON.getAsString(dataJO.get("filter_nid_prop"));
        }
        //Note that the HashMap will replace the Subscription since it has the same name
        if (subscribe.equals("oncable")) {
            Integer annode_mode = null;
            if (dataJO.get("annode_mode") != null) {
                annode_mode = JSON.getAsInt(dataJO.get("annode_mode"));
            }
            sub = new Subscription(subscribe);
            if (annode_mode != null) {
                sub.setAnnodeMode(annode_mode);
            }
            putSubscription(subscribe, sub);
            //respond
            JsonObject joGood = new JsonObject();
            joGood.addProperty("status", "good");
            joGood.addProperty("subscription", subscribe);
            joGood.addProperty("message", "subscription to " + subscribe + " accepted");
            send(joGood);
            return;
        }
        if (subscribe.equals("video-signal")) {
            sub = new Subscription(subscribe);
            if ((dataJO.get("filter_nid") != null) && (dataJO.get("filter_nid_prop") != null)) {
                filter_nid = Conversions.getAsLongFromJSON(dataJO, "filter_nid");
                filter_nid_prop = JSON.getAsString(dataJO.get("filter_nid_prop"));
                sub.setNidFilter(filter_nid_prop, filter_nid);
            }
            putSubscription(subscribe, sub);
            JsonObject joGood = new JsonObject();
            joGood.addProperty("status", "good");
            joGood.addProperty("subscription", subscribe);
            joGood.addProperty("message", "Video signaling subscription active");
            send(joGood);
            return;
        }
        //no special handling
        sub = new Subscription(subscribe);
        putSubscription(subscribe, sub);
        //respond
        JsonObject joGood = new JsonObject();
        joGood.addProperty("status", "good");
        joGood.addProperty("subscription", subscribe);
        joGood.addProperty("message", "subscription to " + subscribe + " accepted");
        send(joGood);
        return;
    }
    //Lifecycle event if a Websocket error occurs
    @OnWebSocketError
    public void handleError(Throwable error) {
        if (error instanceof TimeoutException) {
            System.out.println("socket TimeoutException.");
        } else if (error instanceof CloseException) {
            System.out.println("CloseException.");
        } else {
            error.printStackTrace();
        }
    }
    //Send a message to this user
    private void send(JsonObject messageJO) {
        String message = gson.toJson(messageJO);
        try {
            if (session.isOpen()) {
                synchronized (session) {
                    session.getRemote().sendString(message);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //Store a subscription in a fresh map so other threads only ever read complete maps
    private void putSubscription(String name, Subscription sub) {
        HashMap<String, Subscription> updated = new HashMap<>(waiting_on_data);
        updated.put(name, sub);
        waiting_on_data = updated;
        userSessionMap.put(session, updated);
    }
    //Tell the websocket client to disconnect from this user
    private void stop() {
        try {
            session.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /*
     * Send immediat response to phone
     */
    public static void sendPingFromPhone(JsonObject signalData, Long targetNid) {
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        int annode_mode = BPI.getANNODEMODE();
        //Wrap it up
        JsonObject sendJO = new JsonObject();
        sendJO.addProperty("status", "good");
        sendJO.addProperty("subscription", "PHONE-PING");
        JsonObject signalJO = signalData.deepCopy();
        signalJO.addProperty("annode_mode", annode_mode);
        if (targetNid != null) {
            signalJO.addProperty("targetNid", Conversions.getUnsignedString(targetNid));
        }
        sendJO.add("data", signalJO);
        final String message = gson.toJson(sendJO);
        //Send to all sessions just to "video-signal" subscribers
        for (Session session : sessions) {
            if (session.isOpen()) {
                HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                if (waiting_on_data == null) continue;
                Subscription sub = waiting_on_data.get("video-signal");
                if (sub == null) continue;
                CompletableFuture.runAsync(() -> {
                    try {
                        synchronized (session) {
                            session.getRemote().sendString(message);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }
    /*
     * Forward video signal data to all sessions
     * This just handles the basic logic for sending the message, the contents of
     * the actual signal are outside the scope of this function.
     */
    public static void sendVideoSignal(JsonObject signalData, Long targetNid) {
        //Get basic info
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        int annode_mode = BPI.getANNODEMODE();
        //Wrap it up
        JsonObject sendJO = new JsonObject();
        sendJO.addProperty("status", "good");
        sendJO.addProperty("subscription", "video-signal");
        JsonObject signalJO = signalData.deepCopy();
        signalJO.addProperty("annode_mode", annode_mode);
        if (targetNid != null) {
            signalJO.addProperty("targetNid", Conversions.getUnsignedString(targetNid));
        }
        sendJO.add("data", signalJO);
        final String message = gson.toJson(sendJO);
        //Send to all sessions just to "video-signal" subscribers
        for (Session session : sessions) {
            if (session.isOpen()) {
                HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                if (waiting_on_data == null) continue;
                Subscription sub = waiting_on_data.get("video-signal");
                if (sub == null) continue;
                CompletableFuture.runAsync(() -> {
                    try {
                        synchronized (session) {
                            session.getRemote().sendString(message);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }
    /*
     * Forward video signal data to a single session
     */
    public static void sendVideoSignalToSession(Session targetSession, JsonObject signalData) {
        //Make sure session is valid and open
        if (targetSession == null || !targetSession.isOpen()) {
            return;
        }
        //Get basic info
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        int annode_mode = BPI.getANNODEMODE();
        //Wrap it up
        JsonObject signalJO = signalData.deepCopy();
        signalJO.addProperty("status", "good");
        signalJO.addProperty("subscription", "video-signal");
        signalJO.addProperty("annode_mode", annode_mode);
        final String message = gson.toJson(signalJO);
        //Send to the specific session
        CompletableFuture.runAsync(() -> {
            try {
                synchronized (targetSession) {
                    targetSession.getRemote().sendString(message);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
    /*
     * Forward new a2acable onto user that may have a subscription
     */
    public static void publishCABLE(a2acable_msg_headless cable_msg) {
        //Get basic info
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        int annode_mode = BPI.getANNODEMODE();
        //Wrap it up
        JsonObject sendJO = new JsonObject();
        sendJO.addProperty("status", "good");
        sendJO.addProperty("subscription", "oncable");
        JsonObject cableJO = cable_msg.getJOForSocket();
        cableJO.addProperty("annode_mode", annode_mode);
        sendJO.add("data", cableJO);
        final String message = gson.toJson(sendJO);
        //Who has made a subscription to this type of message?
        for (Session session : sessions) {
            if (session.isOpen()) { //a session that is still open
                HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                if (waiting_on_data == null) continue;
                Subscription sub = waiting_on_data.get("oncable"); //get "oncable" subscription
                if (sub == null) continue; //they don't have this subscription
                /*
                * We now have a Subscription, check for correct mode and filters
                */
                if (sub.validMode(annode_mode)) {
                    if (sub.filterPass(cableJO)) {
                        CompletableFuture.runAsync(() -> {
                            try {
                                synchronized (session) {
                                    session.getRemote().sendString(message);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
        }
    }
}
