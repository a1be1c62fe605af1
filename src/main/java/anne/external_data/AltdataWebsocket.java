/*
 * Pushes alt data to browser websocket clients that have subscribed to it. The nested servlet
 * registers this class with Jetty, which makes an instance for each connection. Each instance
 * keeps its own subscription map, keyed by adtype plus adsubtype, and shares it through the static
 * userSessionMap keyed by session. handleMessage parses a client request, stores a Subscription
 * and replies with a status object. publishAltData, called statically, optionally checks the
 * return signature, builds one message and sends it asynchronously to every open session whose
 * subscription matches the type, mode and nid filter.
 */
package anne.external_data;

import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import brs.util.JSON;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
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
public class AltdataWebsocket {
    
    /**
     * Jetty servlet that sets the idle timeout to 10 * 60 * 1000 = 600000 ms, ten minutes, and
     * registers AltdataWebsocket as the endpoint class for upgraded requests.
     */
    public static class AltDataWebsocketService extends WebSocketServlet {
 
        @Override
        public void configure(WebSocketServletFactory factory) {
            // set a 10 minute idle timeout
            factory.getPolicy().setIdleTimeout(10 * 60 * 1000);
            // register AltdataWebsocket for incoming websocket requests
            factory.register(AltdataWebsocket.class);
        }
         
    }
 
    /**
     * Open sessions across all instances. It is a concurrent key set so publishAltData can iterate
     * over it while connects and closes add or remove entries.
     */
    private static final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    /**
     * Links each session to the subscription map of the instance that owns it, so the static
     * publish path can reach per-connection subscriptions.
     */
    private static final Map<Session, HashMap<String, Subscription>> userSessionMap = new ConcurrentHashMap<>();
    private Session session;

    public static final int getSessionCnt() {
        return sessions.size();
    }
    
    private static final Gson gson = new Gson();

    /**
     * This connection's subscriptions, keyed by adtype concatenated with adsubtype. An empty
     * adsubtype gives a key of the adtype alone, which publishAltData uses as the match-all entry.
     * Access is synchronized on the map itself because publishAltData reads it from other threads.
     */
    private HashMap<String, Subscription> waiting_on_data = new HashMap<>();

    @OnWebSocketConnect
    public void handleConnect(Session session) {
        CDEBUG.printf(CDEBUG.GREEN, "browser socket connected");
        this.session = session;
        sessions.add(session);
        // The same map object is registered, so later puts in handleMessage are visible to
        // publishAltData through userSessionMap.
        userSessionMap.put(this.session, waiting_on_data);
    }


    @OnWebSocketClose
    public void handleClose(int statusCode, String reason) {
        CDEBUG.printf(CDEBUG.GREEN, "Altdata websocket closed with statusCode=" + statusCode);
        sessions.remove(session);
        // The two-argument remove deletes the entry only while it still maps to this instance's
        // map.
        userSessionMap.remove(session, waiting_on_data);
    }

    @OnWebSocketMessage
    public void handleMessage(String message) {

        //send over web3 browser via this websocket:


        //setup datqa requirement so we report getting right valuies.
        //later allow from user parmaiteres
        JsonObject dataJO = JSON.parseObject(message);
        System.out.println(dataJO);
        // A null parse result or a missing adtype gets an error reply, and nothing is stored.
        if (dataJO == null || dataJO.get("adtype") == null) {
            JsonObject joERROR = new JsonObject();
            joERROR.addProperty("status", "bad");
            joERROR.addProperty("reason", "missing adtype");

            send(joERROR);
            return;
        }


        String adtype = JSON.getAsString(dataJO.get("adtype")).trim();
        // ping is answered with a good status and creates no subscription, so it can be sent any
        // number of times without changing what the client receives.
        if (adtype.equals("ping")) {
            JsonObject joGood = new JsonObject();
            joGood.addProperty("status", "good");
            joGood.addProperty("adtype", adtype);
            joGood.addProperty("adsubtype", "");
            send(joGood);
            return; //not interested
        }
        String adsubtype = JSON.getAsString(dataJO.get("adsubtype"));
        // A missing adsubtype becomes empty, which subscribes to every subtype of the adtype
        // through the adtype-only key.
        if (adsubtype == null) {
            adsubtype = ""; //no adsubtype is the same as all adsubtype
        }
        adsubtype = adsubtype.trim();

        Long filter_nid = null;
        String filter_nid_prop = null;
        // The nid filter is set only when both filter_nid and filter_nid_prop are present; either
        // one alone is ignored.
        if (dataJO.get("filter_nid") != null && dataJO.get("filter_nid_prop") != null) {

            filter_nid = Conversions.getAsLongFromJSON(dataJO, "filter_nid");
            filter_nid_prop = JSON.getAsString(dataJO.get("filter_nid_prop"));
        }

        Subscription sub = new Subscription(adtype, adsubtype);
        if (filter_nid != null) {
                    
            sub.setNidFilter(filter_nid_prop, filter_nid);

        }

        // annode payload mode instructions...
        //TODO: output mode according to socket pref....
        //multiple paylods or 1 payload
        //privacy vs public
        //#, miner, all nodes, etc (probably DB or modestr via curl only?)
        synchronized (waiting_on_data) {
            // A later request with the same adtype and adsubtype replaces the earlier
            // Subscription. For example, adtype "price" with adsubtype "btc" is stored under
            // "pricebtc".
            waiting_on_data.put(adtype + adsubtype, sub); 
        }

        JsonObject joGood = new JsonObject();
        joGood.addProperty("status", "good");
        joGood.addProperty("adtype", adtype);
        joGood.addProperty("adsubtype", adsubtype);
        if (adsubtype.length() == 0) {
            joGood.addProperty("message", "socket to adtype " + adtype + " (all) adsubtypes init");
        } else {
            joGood.addProperty("message", "socket to adtype " + adtype + " adsubtype " + adsubtype + " init");
        }
        
        send(joGood);
    }
 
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
     
    /**
     * Replies only on this instance's session. If that session is closed the message is dropped,
     * and an IOException is printed rather than thrown.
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
     
    private void stop(){
        try {
            session.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry that sends one alt data payload to each matching subscriber. When returnsig is
     * given, it is verified against payloadJO through AltDataHandler and also added to the message
     * as RETURN_SIG. annode_mode goes to each Subscription's validMode check.
     */
    public static void publishAltData(String adid, String adtype, String adsubtype, JsonObject payloadJO, int annode_mode, String returnsig) {
        CDEBUG.printf(CDEBUG.YELLOW, "(publishAltData) via socket");

        JsonObject sendJO = new JsonObject();

        if (returnsig != null) {

            // Verification runs before the message is built, so a rejected payload reaches no
            // session and is logged once.
            Boolean validated = AltDataHandler.altDataVerifyResp(returnsig, payloadJO);
            // a payload without sender_nid (such as an encrypted return) names no key to check it against
            if (!validated && payloadJO.get("sender_nid") != null) {
                System.out.println("signature not valid");
                NetworkParametersAnneBase.getInstance().socketsLog("altdata :::signature not valid, skipping socket!");
                return;

            }
        } else {

            System.out.println("no sig back required");
        }

        sendJO.addProperty("status","good");
    
        if (adid != null) {
            sendJO.addProperty("adid", adid);
        }
        sendJO.addProperty("adtype", adtype);
        sendJO.addProperty("adsubtype", adsubtype);
        sendJO.addProperty("annode_mode", annode_mode);
        sendJO.add("adpayload", payloadJO);
        if (returnsig != null) {
            sendJO.addProperty("RETURN_SIG", returnsig);
        }
        // The one serialized string is reused for every matching session instead of being
        // serialized again for each client.
        final String message = gson.toJson(sendJO); //gotta be final ... 

        System.out.println("sock msg length:" + message.length());


        // The sockets log keeps at most the first 140 characters; Math.min keeps substring in
        // range for shorter messages.
        NetworkParametersAnneBase.getInstance().socketsLog("altdata :::" + message.substring(0, Math.min(140, message.length())));

        //each user defines what they're looking for.
        int valids = 0;
        for (Session session : sessions) {
            if (session.isOpen()) {

                //if filtered, don't send!
                HashMap<String, Subscription> waiting_on_data = userSessionMap.get(session);
                // During connect, a session joins the set before its map is registered, so a
                // publish in that gap finds no map and skips it.
                if (waiting_on_data == null) {
                    continue;
                }

                Subscription sub;
                synchronized (waiting_on_data) {
                    // Tries the exact adtype+adsubtype key first, then the adtype-only key that a
                    // client stores when it sends no adsubtype. For example, publishing adtype "a"
                    // with adsubtype "b" tries "ab" and then "a".
                    sub = waiting_on_data.get(adtype+adsubtype);
                    if (sub == null) {
                        sub = waiting_on_data.get(adtype); //check for full adtype
                    }
                }
                if (sub == null) {
                    continue;
                }

                // The mode check comes first and the nid filter second; failing either one skips
                // only this session.
                if (!sub.validMode(annode_mode)) {
                    continue;
                }

                //check for filtration by nid.
                if (!sub.filterPass(payloadJO)) {
                    continue;
                }


                // Counts sessions queued for sending, not confirmed deliveries, because the send
                // runs asynchronously.
                valids++;


                // Each send runs on the default async pool of runAsync, so a slow client does not
                // hold up the loop; a failed send is only printed.
                CompletableFuture.runAsync(() -> {
                    try {
                        session.getRemote().sendString(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });

                

            } else {
                CDEBUG.printf(CDEBUG.CYAN, "(skipping closed session)");
            }
            
        }


        // The total is the size of userSessionMap, so it counts every registered session,
        // including those without a matching subscription.
        CDEBUG.printf2(CDEBUG.CYAN, valids + " valids", CDEBUG.YELLOW, " of " + userSessionMap.size() + " altdata sessions");

    }

    // Method to broadcast a message to anyone listening in.
    public static void broadcastMessage(String message) {
        // Sends the raw string to every open session with no subscription filtering, synchronously
        // on the caller's thread.
        for (Session session : sessions) {
            if (session.isOpen()) {
                try {
                    session.getRemote().sendString(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
