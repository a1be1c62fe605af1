/*
 * Runs a Jetty WebSocket endpoint where clients ask for chain events by name and receive matching
 * JSON envelopes. Each connection instance puts its session in the static sessions set. It also
 * maps that session, in userSessionMap, to its own table of Subscription objects keyed by name,
 * which handleMessage fills from client requests. Static publish methods take block, transaction,
 * file, market, race and signal data and walk every open session. For each one they look up the
 * subscription for that event, apply mode and filter checks, and then either send at once on an
 * async task or append to a per-session queue. Queued events go out as one JSON array per session
 * when the matching flush method runs; mempooltxs_runnable calls four of those flushes.
 */
package anne.external_data;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.NUMINER.NuminerHelper;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.Conversions;

import brs.Transaction;
import brs.util.JSON;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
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
 * Jetty builds a fresh instance of this class for each accepted connection from the class
 * registered below, so the instance fields session and waiting_on_data belong to one client, while
 * the static fields, queues and publish methods are shared by all connections and threads.
 */
@WebSocket
public class ChaindataWebsocket {
    
    /**
     * Servlet that turns upgrade requests on its mapping into WebSocket connections handled by
     * ChaindataWebsocket.
     */
    public static class ChainDataWebsocketService extends WebSocketServlet {
        @Override
        public void configure(WebSocketServletFactory factory) {
            
            // 600000 milliseconds is 10 minutes: Jetty closes a connection that carries no frames
            // for that long, and handleClose then drops it from the shared structures.
            factory.getPolicy().setIdleTimeout(600000L);
            factory.register(ChaindataWebsocket.class);
        }
    }

    /**
     * Every connected session, added on connect and removed on close or when a flush finds it
     * closed; publish methods iterate this set from other threads, which the concurrent key set
     * allows while connects and closes happen.
     */
    private static final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    /**
     * Maps each session to the subscription table of the instance that owns it, so the static
     * publish methods, which only see Session objects, can reach per-connection subscriptions
     * keyed by names such as onblock.
     */
    private static final Map<Session,HashMap<String,Subscription>> userSessionMap = new ConcurrentHashMap<>();
    private Session session;

    /**
     * Counts sessions still in the set, which can include sessions that closed but have not yet
     * been removed by handleClose or a flush.
     */
    public static final int getSessionCnt(){return sessions.size();}

    /**
     * One Gson instance serves the request threads, publishers and async send tasks; Gson is
     * thread-safe, so sharing it needs no locking.
     */
    private static final Gson gson = new Gson();
    /**
     * Subscription names a client may request; handleMessage compares against this list after
     * trimming and lowercasing the request, so entries must stay lowercase to match.
     */
    private static ArrayList<String> subscribes = new ArrayList<>(Arrays.asList(
        "ping",//ping/test
        "onantor", //subscribe to all antor activity
        "onantorant", //subscribe to all antor activity
        "onblock", //subscribe to all new blocks, might want an annode mode for this
        "onmempool", //subscribe to mempool TXs
        "ontransaction", //subscribe to confirmed transacstions
        "onboosties",
        "onannex",
        "onnumesmarket",
        "onnuminerwins",
        "onnuminerrace",
        "onsignal"
    ));


    /**
     * Per-connection table from subscription name to this client's Subscription; only get and put
     * are synchronized, covering the request thread writing while publisher threads read.
     * handleConnect stores this same map object in userSessionMap, so entries put here are visible
     * to publishers through that mapping.
     */
    private HashMap<String,Subscription> waiting_on_data = new HashMap<String,Subscription>() {
        @Override
        public synchronized Subscription get(Object key) {return super.get(key);}
        @Override
        public synchronized Subscription put(String key, Subscription value) {return super.put(key, value);}
    };
    /**
     * Recently published annex events, each kept as the unsigned txid string followed by the
     * state; shared by all connections, used by publishANNEX to drop repeats and trimmed by half
     * once it grows past 1000 entries.
     */
    private static ArrayList<String> txidstate = new ArrayList<>();

    /**
     * Stores the session on the instance first, because send and handleClose use this.session,
     * then registers it in both static structures so publishers can find it.
     */
    @OnWebSocketConnect
    public void handleConnect(Session session) {
        this.session = session;
        sessions.add(session);
        userSessionMap.put(this.session, waiting_on_data);
    }

    @OnWebSocketClose
    public void handleClose(int statusCode, String reason) {
        CDEBUG.printf(CDEBUG.GREEN, "Connection closed with statusCode=" + statusCode);
        // Removes the session from the set, then removes its map entry only while it still maps to
        // this instance's table; any queued batches for it are discarded later by __flushBatches
        // when it sees the session closed.
        sessions.remove(session);
        userSessionMap.remove(this.session, waiting_on_data);
    }

    @OnWebSocketMessage
    public void handleMessage(String message) {
       
        // A request is a JSON object such as {"subscribe":"onblock","annode_mode":1}; a null parse
        // result and an object without subscribe both get the missing subscribe reply.
        JsonObject dataJO = JSON.parseObject(message);
        
        if (dataJO == null || dataJO.get("subscribe") == null) {
            JsonObject joERROR = new JsonObject();
            joERROR.addProperty("status", "bad");
            joERROR.addProperty("reason","missing subscribe");
            send(joERROR);
            return;
        }
        // Normalises the name, so " OnBlock " becomes onblock; the rest of the method compares
        // only this lowercased value.
        String subscribe = JSON.getAsString(dataJO.get("subscribe")).trim().toLowerCase();
        //ping/test
        if (subscribe.equals("ping")) {
            // ping is answered here and never stored as a subscription, which makes it usable as a
            // round-trip check that also counts as traffic on the connection.
            JsonObject joGood = new JsonObject();
            joGood.addProperty("status", "good");
            joGood.addProperty("subscription","ping");
            send(joGood);
            return;
        }
        //check if subscribe handled
        if (!subscribes.contains(subscribe.toLowerCase())) {
            // Unknown names get a bad status and leave the connection's existing subscriptions
            // untouched.
            JsonObject joERROR = new JsonObject();
            joERROR.addProperty("status", "bad");
            joERROR.addProperty("subscription",subscribe);
            joERROR.addProperty("message","unhandled subscribe "+subscribe);
            send(joERROR);
            return;
        }

        // special is only logged here; the ontransaction and onmempool branches store it with
        // addSpecial, and publishMEMPOOLTX later checks it through injectSpecial.
        String special = JSON.getAsString(dataJO.get("special"));
        if (special != null) {
            System.out.println("we have a special " + special);
        }

        Subscription sub = null;

        Long filter_nid = null;
        String filter_nid_prop = null;
        // Both filter_nid and filter_nid_prop must be present for either to be read; a request
        // carrying only filter_nid leaves both null, which the ontransaction and onmempool branch
        // then rejects.
        if (dataJO.get("filter_nid") != null && dataJO.get("filter_nid_prop") != null) {
            filter_nid = Conversions.getAsLongFromJSON(dataJO, "filter_nid");
            filter_nid_prop = JSON.getAsString(dataJO.get("filter_nid_prop"));
        } 

        // Two families follow: each non-transaction subscription has its own branch below, while
        // ontransaction and onmempool share the additive nid-filter handling in the final else.
        if (!subscribe.equals("ontransaction") 
            && 
            !subscribe.equals("onmempool")
        ) {
            // onsignal keeps one Subscription per connection and adds each requested signal_area
            // to it, so requests with areas a and then b leave both registered; a request without
            // signal_area still gets a good reply but adds nothing.
            if (subscribe.equals("onsignal")) {
                sub = waiting_on_data.get(subscribe);
                if (sub == null) {
                    sub = new Subscription(subscribe);
                    waiting_on_data.put(subscribe, sub);
                    userSessionMap.put(this.session, waiting_on_data);
                } 
                String signal_area = null;
                if (dataJO.get("signal_area") != null) {
                    signal_area = JSON.getAsString(dataJO.get("signal_area"));
                    sub.addArea(signal_area);
                } 
                JsonObject joGood = new JsonObject();
                joGood.addProperty("status", "good");
                joGood.addProperty("subscription",subscribe);
                joGood.addProperty("message","subscription to "+subscribe+" accepted");
                send(joGood);
                return;
            } else if (subscribe.equals("onnuminerwins")) {
                // onnuminerwins reuses any existing subscription and changes its mode only when
                // annode_mode is supplied, so a later request without it keeps the earlier mode.
                Integer annode_mode = null;

                if (dataJO.get("annode_mode") != null) {
                    annode_mode = JSON.getAsInt(dataJO.get("annode_mode"));
                }
                
                sub = waiting_on_data.get(subscribe);
                if (sub == null) {
                    sub = new Subscription(subscribe);
                    waiting_on_data.put(subscribe, sub);
                    userSessionMap.put(this.session, waiting_on_data);
                } 
               
                if (annode_mode != null) {
                    sub.setAnnodeMode(annode_mode);
                }
                JsonObject joGood = new JsonObject();
                joGood.addProperty("status", "good");
                joGood.addProperty("subscription",subscribe);
                joGood.addProperty("message","subscription to "+subscribe+" accepted");
                send(joGood);
                return;
            } else if (subscribe.equals("onnumesmarket")) {
                // Same reuse-and-update handling as onnuminerwins, under the onnumesmarket key
                // read by publishNuminerMarketChanges.
                Integer annode_mode = null;

                if (dataJO.get("annode_mode") != null) {
                    annode_mode = JSON.getAsInt(dataJO.get("annode_mode"));
                }
                
                sub = waiting_on_data.get(subscribe);
                if (sub == null) {
                    sub = new Subscription(subscribe);
                    waiting_on_data.put(subscribe, sub);
                    userSessionMap.put(this.session, waiting_on_data);
                } 
               
                if (annode_mode != null) {
                    sub.setAnnodeMode(annode_mode);
                }
                JsonObject joGood = new JsonObject();
                joGood.addProperty("status", "good");
                joGood.addProperty("subscription",subscribe);
                joGood.addProperty("message","subscription to "+subscribe+" accepted");
                send(joGood);
                return;
            } else if (subscribe.equals("onnuminerrace")) {
                // Same reuse-and-update handling, under the onnuminerrace key read by
                // publishNuminerRaceInfo.
                Integer annode_mode = null;

                if (dataJO.get("annode_mode") != null) {
                    annode_mode = JSON.getAsInt(dataJO.get("annode_mode"));
                }
                
                sub = waiting_on_data.get(subscribe);
                if (sub == null) {
                    sub = new Subscription(subscribe);
                    waiting_on_data.put(subscribe, sub);
                    userSessionMap.put(this.session, waiting_on_data);
                } 
               
                if (annode_mode != null) {
                    sub.setAnnodeMode(annode_mode);
                }
                JsonObject joGood = new JsonObject();
                joGood.addProperty("status", "good");
                joGood.addProperty("subscription",subscribe);
                joGood.addProperty("message","subscription to "+subscribe+" accepted");
               
                send(joGood);
                return;
            } else
             if (subscribe.equals("onblock")) {
                // onblock builds a new subscription on every request and replaces the old one, so
                // a request without annode_mode after one with it drops the mode setting.
                Integer annode_mode = null;

                if (dataJO.get("annode_mode") != null) {
                    annode_mode = JSON.getAsInt(dataJO.get("annode_mode"));
                }
                
                //this is overwrite, so we just need the LAST one
                sub = new Subscription(subscribe);
                if (annode_mode != null) {
                    sub.setAnnodeMode(annode_mode);
                }
                waiting_on_data.put(subscribe, sub);
                
                userSessionMap.put(this.session, waiting_on_data);

                JsonObject joGood = new JsonObject();
                joGood.addProperty("status", "good");
                joGood.addProperty("subscription",subscribe);
                joGood.addProperty("message","subscription to "+subscribe+" accepted");
                send(joGood);
                return;
            } else 
             if (subscribe.equals("onannex")) {
                // onannex also replaces the previous subscription; the replacement is built from
                // this request alone, with an optional mode and at most this request's nid filter
                // pair.
                System.out.println("onannex test");
                Integer annode_mode = null;

                if (dataJO.get("annode_mode") != null) {
                    annode_mode = JSON.getAsInt(dataJO.get("annode_mode"));
                }
                
                //this is overwrite, so we just need the LAST one
                sub = new Subscription(subscribe);
                if (annode_mode != null) {
                    sub.setAnnodeMode(annode_mode);
                }
                if (filter_nid != null) {
                    sub.addFilterNid(filter_nid_prop, filter_nid);
                }
                waiting_on_data.put(subscribe, sub);
                
                userSessionMap.put(this.session, waiting_on_data);

                JsonObject joGood = new JsonObject();
                joGood.addProperty("status", "good");
                joGood.addProperty("subscription",subscribe);
                joGood.addProperty("message","subscription to "+subscribe+" accepted");
                send(joGood);
                return;
            } else if (subscribe.equals("onboosties")) {
                // onboosties follows the onannex pattern: rebuilt from this request, with an
                // optional mode and one optional nid filter.
                System.out.println("onboosties test");
                Integer annode_mode = null;

                if (dataJO.get("annode_mode") != null) {
                    annode_mode = JSON.getAsInt(dataJO.get("annode_mode"));
                }
                
                //this is overwrite, so we just need the LAST one
                sub = new Subscription(subscribe);
                if (annode_mode != null) {
                    sub.setAnnodeMode(annode_mode);
                }
                if (filter_nid != null) {
                    sub.addFilterNid(filter_nid_prop, filter_nid);
                }
                waiting_on_data.put(subscribe, sub);
                
                userSessionMap.put(this.session, waiting_on_data);

                JsonObject joGood = new JsonObject();
                joGood.addProperty("status", "good");
                joGood.addProperty("subscription",subscribe);
                joGood.addProperty("message","subscription to "+subscribe+" accepted");
                send(joGood);
                return;
            } else if (subscribe.equals("onantor")) {
                //we're appending to the list on existing nids, 
                Subscription sub_existing = waiting_on_data.get(subscribe);
                // onantor accumulates. Each request adds its nid to the existing filter, and when
                // elid is given it records elid as helper data for that nid, which publishANTOR
                // later returns as helper_string. A request lacking either filter field still gets
                // the added reply but changes nothing.
                if (sub_existing != null) {
                    if (filter_nid != null  && filter_nid_prop != null) {
                        sub_existing.addFilterNid(filter_nid_prop, filter_nid);
                        String el_id = null;
                        if (dataJO.get("elid") != null) {
                            el_id = JSON.getAsString(dataJO.get("elid"));
                            sub_existing.addHelperReturnData(filter_nid, el_id);
                        }
                    }
                    
                    
                    JsonObject joGood = new JsonObject();
                    joGood.addProperty("status", "good");
                    joGood.addProperty("subscription",subscribe);
                    joGood.addProperty("message","subscription to antor status with nid "+filter_nid+" added to existing list");
                    send(joGood);
                    return;
                } else {
                    // The reply is sent before the new subscription is stored, so an event
                    // published in that gap does not reach this client.
                    JsonObject joGood = new JsonObject();
                    joGood.addProperty("status", "good");
                    joGood.addProperty("subscription",subscribe);
                    joGood.addProperty("message","subscription to antor status with nid "+filter_nid+" captured");
                    send(joGood);
                    sub = new Subscription(subscribe);
                    if (filter_nid != null && filter_nid_prop != null) {
                        // The first nid goes in through setNidFilter on the new subscription;
                        // later requests reach the branch above and use addFilterNid on the stored
                        // one.
                        sub.setNidFilter(filter_nid_prop, filter_nid);
                        String el_id = null;
                        if (dataJO.get("elid") != null) {
                            el_id = JSON.getAsString(dataJO.get("elid"));
                            sub.addHelperReturnData(filter_nid, el_id);
                        }
                    }
                    waiting_on_data.put(subscribe, sub);
                    userSessionMap.put(this.session, waiting_on_data);
                }
            } else if (subscribe.equals("onantorant")) {
                //we're appending to the list on existing nids, 
                Subscription sub_existing = waiting_on_data.get(subscribe);
                // onantorant mirrors onantor under its own key, so file progress and file status
                // events are filtered separately for the same client.
                if (sub_existing != null) {
                    if (filter_nid != null  && filter_nid_prop != null) {
                        sub_existing.addFilterNid(filter_nid_prop, filter_nid);
                        String el_id = null;
                        if (dataJO.get("elid") != null) {
                            el_id = JSON.getAsString(dataJO.get("elid"));
                            sub_existing.addHelperReturnData(filter_nid, el_id);
                        }
                    }
                    
                    
                    JsonObject joGood = new JsonObject();
                    joGood.addProperty("status", "good");
                    joGood.addProperty("subscription",subscribe);
                    joGood.addProperty("message","subscription to ants with nid "+filter_nid+" added to existing list");
                    send(joGood);
                    return;
                } else {
                    JsonObject joGood = new JsonObject();
                    joGood.addProperty("status", "good");
                    joGood.addProperty("subscription",subscribe);
                    joGood.addProperty("message","subscription to ants with nid "+filter_nid+" captured");
                    send(joGood);
                    sub = new Subscription(subscribe);
                    if (filter_nid != null && filter_nid_prop != null) {
                        sub.setNidFilter(filter_nid_prop, filter_nid);
                        String el_id = null;
                        if (dataJO.get("elid") != null) {
                            el_id = JSON.getAsString(dataJO.get("elid"));
                            sub.addHelperReturnData(filter_nid, el_id);
                        }
                    }
                    waiting_on_data.put(subscribe, sub);
                    userSessionMap.put(this.session, waiting_on_data);
                }
                
            }else {
                sub = new Subscription(subscribe);
                waiting_on_data.put(subscribe, sub);
                JsonObject joGood = new JsonObject();
                joGood.addProperty("status", "good");
                joGood.addProperty("subscription",subscribe);
                joGood.addProperty("message","subscription to "+subscribe+" accepted");
                send(joGood);
                return;
            }
           
        } else {
            //ontransaction / onmempool
            if (filter_nid == null) {
                // Confirmed and mempool transaction subscriptions require a nid filter; because
                // filter_nid is only set together with filter_nid_prop, both are non-null past
                // this check.
                JsonObject joERROR = new JsonObject();
                joERROR.addProperty("status", "bad");
                joERROR.addProperty("subscription",subscribe);
                joERROR.addProperty("message", "must supply filter_nid if using ontransaction/onmempool");
                send(joERROR);
                return;
            }
            //this is ADDITIVE, so we retrieve the list first, add, and put back        
            Subscription sub_existing = waiting_on_data.get(subscribe);
            // Additive: a second request with another nid extends the same subscription rather
            // than replacing it, and any special is added alongside earlier ones.
            if (sub_existing != null) {
                sub_existing.addFilterNid(filter_nid_prop, filter_nid);
                if (special != null) {
                    sub_existing.addSpecial(special);
                }
                JsonObject joGood = new JsonObject();
                joGood.addProperty("status", "good");
                joGood.addProperty("subscription",subscribe);
                joGood.addProperty("message","subscription to transactions with nid "+filter_nid+" added to existing list");
                send(joGood);
                return;
            } else {


                // As in the antor branches, the acknowledgement goes out before the subscription
                // is stored.
                JsonObject joGood = new JsonObject();
                joGood.addProperty("status", "good");
                joGood.addProperty("subscription",subscribe);
                joGood.addProperty("message","subscription to transactions with nid "+filter_nid+" captured");
                send(joGood);

                sub = new Subscription(subscribe);
                sub.setNidFilter(filter_nid_prop, filter_nid);
                if (special != null) {
                    sub.addSpecial(special);
                }
                waiting_on_data.put(subscribe, sub);
                userSessionMap.put(this.session, waiting_on_data);
            }
        }
    }

    @OnWebSocketError
    public void handleError(Throwable error) {
        // Errors are only logged: timeouts and close exceptions get a one-line message, anything
        // else a stack trace. None of them removes the session, which is left to handleClose or a
        // flush.
        if (error instanceof TimeoutException) {
           System.out.println("socket TimeoutException.");

        } else if (error instanceof CloseException) {
            System.out.println("CloseException.");
        } else {
            error.printStackTrace();
        }
    }

    /**
     * Replies to this connection on the calling thread; a closed session is skipped silently, and
     * a failed write is printed rather than thrown back into the handler.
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

    //
    // PUBLISH BLOCK
    //
    public static void publishBlock(Long block_id, int block_height, Long miner_id, int transaction_cnt, int ss, int annode_mode) {

            // Builds one onblock envelope and pushes it at once, without a queue, to each open
            // session whose onblock subscription accepts annode_mode. The ids go through
            // Conversions.getUnsignedString while counts, height and seconds stay numbers.
            CDEBUG.printf(CDEBUG.CYAN, "(publishBlock) h:" +block_height);
            //
            // generate and stringify the neutral data
            //
            JsonObject sendJO = new JsonObject();
            sendJO.addProperty("status","good");
            sendJO.addProperty("subscription","onblock");
            
            
            JsonObject dataJO = new JsonObject();
            dataJO.addProperty("block_id",Conversions.getUnsignedString(block_id));
            dataJO.addProperty("block_height", block_height);
            dataJO.addProperty("block_miner_id", Conversions.getUnsignedString(miner_id));
            dataJO.addProperty("block_tx_cnt", transaction_cnt);
            dataJO.addProperty("annode_mode", annode_mode);
            dataJO.addProperty("solution_seconds", ss);

            sendJO.add("data",dataJO);
            // Serialised once before the loop, so sessions without the meta_numiner special get
            // the block data without the numiner metadata that an earlier session's branch may
            // have written into dataJO.
            String message = gson.toJson(sendJO);

            //iterate over open sessions for specific subscribe and filter tests
            for (Session session : sessions) {

                if (session.isOpen()) {
                    // This is the same table the connection's handleMessage writes, so a
                    // subscription made a moment ago is seen here.
                    HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                    
                    Subscription sub = waiting_on_data.get("onblock");
                    //pass 1 - no subscribe
                    if (sub == null) {
                        continue;
                    }
                    //pass 2 - bad miner config
                    if (!sub.validMode(annode_mode)) {
                        continue;
                    }
                    //pass - all go
                    if (sub.injectSpecial("meta_numiner")) {
                        // appendMetaForComs writes into the shared dataJO, which is why the meta
                        // message is serialised again here instead of reusing message.
                        NuminerHelper.appendMetaForComs(dataJO);
                        String message2 = gson.toJson(sendJO);
                        // Each send runs on a common-pool task, so a slow client does not hold up
                        // the loop over other sessions; a failed write is only printed.
                        CompletableFuture.runAsync(() -> {
                            try {
                                session.getRemote().sendString(message2);
                            } catch(IOException e){
                                e.printStackTrace();
                            }
                        });
                        
                    } else {
                        CompletableFuture.runAsync(() -> {
                            try {
                                session.getRemote().sendString(message);
                            } catch(IOException e){
                                e.printStackTrace();
                            }
                        });
                        
                    }
                    continue;
                } else {
                    CDEBUG.printf(CDEBUG.CYAN, "(skipping closed session)");
                }
            }
    }

    /**
     * Per-session queues of onnumesmarket envelopes, filled by publishNuminerMarketChanges and
     * emptied by flush_NuminerMarketChanges; mempooltxs_runnable does not flush this map.
     */
    private static final ConcurrentHashMap<Session, Queue<JsonObject>> q_numinerChanges = new ConcurrentHashMap<>();
    public static void flush_NuminerMarketChanges() {__flushBatches(q_numinerChanges,"publishNuminerMarketChanges");}         
    /**
     * Queues a market-change envelope for every open session whose onnumesmarket subscription
     * passes filterPass on the data; unlike publishBlock there is no mode check, and nothing is
     * sent until a flush runs.
     */
    public static void publishNuminerMarketChanges(
        Long be,
        int block_height,
        Long txid,
        Byte type,
        Long asset_nid,
        Long action_nid,
        Byte to_type,
        Long toA,
        Long sys_ref_txid,
        Long annies,
        Long relon_sponsor
    ) {
        NetworkParametersAnneBase.getInstance().numinerLog("(publishNuminerMarketChanges) h:" +block_height);
        JsonObject sendJO = new JsonObject();
        sendJO.addProperty("status","good");
        sendJO.addProperty("subscription","onnumesmarket");
        JsonObject dataJO = new JsonObject();
        dataJO.addProperty("be", Conversions.getUnsignedString(be));
        dataJO.addProperty("txid", Conversions.getUnsignedString(txid));
        dataJO.addProperty("type",type);
        dataJO.addProperty("from_nid",Conversions.getUnsignedString(asset_nid));
        dataJO.addProperty("reln",Conversions.getUnsignedString(action_nid));
        dataJO.addProperty("to_type",to_type);
        dataJO.addProperty("to_a",toA);
        // Optional values become empty strings instead of being left out, so clients always find
        // the sys_ref_txid, annies and relon_sponsor keys.
        if (sys_ref_txid != null) {
            dataJO.addProperty("sys_ref_txid",Conversions.getUnsignedString(sys_ref_txid));
        } else {
            dataJO.addProperty("sys_ref_txid","");
        }
        dataJO.addProperty("height",block_height);
        if (annies != null) {
            dataJO.addProperty("annies",Conversions.getUnsignedString(annies));
        } else {
            dataJO.addProperty("annies","");
        }
        if (relon_sponsor != null) {
            dataJO.addProperty("relon_sponsor",Conversions.getUnsignedString(relon_sponsor));
        } else {
            dataJO.addProperty("relon_sponsor","");
        }
       

        sendJO.add("data",dataJO);
       
        //iterate over open sessions for specific subscribe and filter tests
        for (Session session : sessions) {
           

            if (session.isOpen()) {
                HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                
                Subscription sub = waiting_on_data.get("onnumesmarket");
                //pass 1 - no subscribe
                if (sub == null) {
                    continue;
                }
                //pass 3 - filters dont pass
                boolean result = sub.filterPass(dataJO);
                if (!result) {
                    continue;
                }
                // The same sendJO instance is queued for every matching session; it is serialised
                // only when the batch is flushed.
                q_numinerChanges.computeIfAbsent(session, k -> new ConcurrentLinkedQueue<>()).add(sendJO);
                
                continue;
            } else {
                CDEBUG.printf(CDEBUG.CYAN, "(skipping closed session)");
            }
        }

        
    }

    /**
     * Per-session queues of onnuminerwins envelopes, flushed by mempooltxs_runnable through
     * flush_NuminerWins.
     */
    private static final ConcurrentHashMap<Session, Queue<JsonObject>> q_numinerWins = new ConcurrentHashMap<>();
    public static void flush_NuminerWins() {__flushBatches(q_numinerWins,"publishNuminerWins");}                 
    /**
     * Filters by filterPass only, with no mode check, then queues; block_id arrives as a string
     * and is stored unchanged.
     */
    public static void publishNuminerWins(String block_id_str, int block_height, Long winning_txid, Long winning_nid, Long winning_annies, String wintype, int annode_mode ) {

            JsonObject sendJO = new JsonObject();
            sendJO.addProperty("status","good");
            sendJO.addProperty("subscription","onnuminerwins");
            
            JsonObject dataJO = new JsonObject();

            dataJO.addProperty("annode_mode",annode_mode);
            dataJO.addProperty("height",block_height);
            dataJO.addProperty("block_id",block_id_str);
            dataJO.addProperty("winning_txid", Conversions.getUnsignedString(winning_txid));
            dataJO.addProperty("winning_nid", Conversions.getUnsignedString(winning_nid));
            // winning_annies is written as a JSON number, while the txid and nid fields go through
            // getUnsignedString.
            dataJO.addProperty("winning_annies", winning_annies);
            dataJO.addProperty("wintype", wintype);
            

            sendJO.add("data",dataJO);
           
            //iterate over open sessions for specific subscribe and filter tests
            for (Session session : sessions) {
               

                if (session.isOpen()) {
                    HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                    
                    Subscription sub = waiting_on_data.get("onnuminerwins");
                    //pass 1 - no subscribe
                    if (sub == null) {
                        continue;
                    }
                    //pass 3 - filters dont pass
                    boolean result = sub.filterPass(dataJO);
                    if (!result) {
                        continue;
                    }
                    q_numinerWins.computeIfAbsent(session, k -> new ConcurrentLinkedQueue<>()).add(sendJO);
                    
                    continue;
                } else {
                    CDEBUG.printf(CDEBUG.CYAN, "(skipping closed session)");
                }
            }

        
    }

    /**
     * Per-session queues of onnuminerrace envelopes, flushed by mempooltxs_runnable through
     * flush_NuminerRaces.
     */
    private static final ConcurrentHashMap<Session, Queue<JsonObject>> q_numinerRaces = new ConcurrentHashMap<>();
    public static void flush_NuminerRaces() {__flushBatches(q_numinerRaces,"publishNuminerWins");}
    public static void publishNuminerRaceInfo(Long race_nid,JsonObject dataJO, int annode_mode )  {

            JsonObject sendJO = new JsonObject();
            sendJO.addProperty("status","good");
            sendJO.addProperty("subscription","onnuminerrace");
            
           

            // The caller's data object is changed in place: annode_mode and the current chain
            // height from ANNE.getHeight are added to it before it is wrapped.
            dataJO.addProperty("annode_mode",annode_mode);
            dataJO.addProperty("height",ANNE.getHeight());
            

            sendJO.add("data",dataJO);
           
            
            //iterate over open sessions for specific subscribe and filter tests
            for (Session session : sessions) {
               

                if (session.isOpen()) {
                    HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                    
                    Subscription sub = waiting_on_data.get("onnuminerrace");
                    //pass 1 - no subscribe
                    if (sub == null) {
                        continue;
                    }
                    //pass 3 - filters dont pass
                    boolean result = sub.filterPass(dataJO);
                    if (!result) {
                        continue;
                    }
                    //no specials atm
                    
                    q_numinerRaces.computeIfAbsent(session, k -> new ConcurrentLinkedQueue<>()).add(sendJO);
                    
                    continue;
                } else {
                    CDEBUG.printf(CDEBUG.CYAN, "(skipping closed session)");
                }
            }


    }

    /**
     * Per-session queues of confirmed-transaction envelopes, flushed by mempooltxs_runnable
     * through flush_Txs.
     */
    private static final ConcurrentHashMap<Session, Queue<JsonObject>> q_txs = new ConcurrentHashMap<>();
    public static void flush_Txs() {__flushBatches(q_txs,"publishtxs");}
    /**
     * Queues the transaction for each open session whose ontransaction subscription accepts the
     * node's current mode and passes filterPass; annode_mode and the mining phase name are read
     * from the blockchain processor at publish time.
     */
    public static void publishTX(String blockid_str, Transaction transaction) {

        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        int annode_mode = BPI.getANNODEMODE();
        JsonObject sendJO = new JsonObject();
        //generate and stringify the neutral data
        sendJO.addProperty("status","good");
        sendJO.addProperty("subscription","ontransaction");
        JsonObject dataJO = transaction.getScatJsonObject();
        dataJO.addProperty("annode_mode",annode_mode);
        dataJO.addProperty("mining_phase",BPI.getAMPName());
        sendJO.add("data",dataJO);
        // dataJO was already attached to sendJO by reference, so block_id added here still appears
        // in the envelope, and filterPass below sees it too.
        dataJO.addProperty("block_id", blockid_str);

        //iterate over open sessions for specific subscribe and filter tests
        for (Session session : sessions) {

            if (session.isOpen()) {
                HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                
                //
                // transactions on main subscribe
                //
                Subscription sub = waiting_on_data.get("ontransaction");
                //pass 1 - no subscribe
                if (sub == null) {
                    continue;
                }
                //pass 2 - bad miner config
                if (!sub.validMode(annode_mode)) {
                    continue;
                }
                //pass 3 - filters dont pass
                boolean result = sub.filterPass(dataJO);
                if (!result) {
                    continue;
                }

                //no specials atm
                
                q_txs.computeIfAbsent(session, k -> new ConcurrentLinkedQueue<>()).add(sendJO);
            }
            
        }                 
    }


    /**
     * Sends at once, like publishBlock. The envelope carries signal_area at its top level, and the
     * numiner metadata is appended to the envelope itself rather than to data.
     */
    public static void publishSignal(JsonObject dataJO, String signalArea)  {

            //
            // generate and stringify the neutral data
            //
            JsonObject sendJO = new JsonObject();
            sendJO.addProperty("status","good");
            sendJO.addProperty("subscription","onsignal");
            sendJO.addProperty("signal_area",signalArea);
            NuminerHelper.appendMetaForComs(sendJO);

            sendJO.add("data",dataJO);
           
            String message = gson.toJson(sendJO);

            //iterate over open sessions for specific subscribe and filter tests
            for (Session session : sessions) {
               

                if (session.isOpen()) {
                    HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                    
                    Subscription sub = waiting_on_data.get("onsignal");
                    //pass 1 - no subscribe
                    if (sub == null) {
                        continue;
                    }
                    //pass 2 - bad area
                    if (!(signalArea == null || sub.signalPass(signalArea))) {
                        // A null signalArea reaches every onsignal subscriber; a non-null one
                        // reaches only those whose signalPass accepts it.
                        continue;
                    }
                    //no specials atm
                    String msg2 = message;
                    CompletableFuture.runAsync(() -> {
                        try {
                            session.getRemote().sendString(msg2);
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    });
                    
                }
            }

    }

    /**
     * Sends file status to each open onantor subscriber that accepts the mode, adding a per-client
     * helper_string when that client registered an elid for the file's nid.
     */
    public static void publishANTOR(AnneFileNDE file) {
        NetworkParametersAnneBase.getInstance().antorLog("publish antor "+file.getNidLongstr());
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        int annode_mode = BPI.getANNODEMODE();
        //insert annode mode into the file's socket data, then send

        //
        // generate and stringify the neutral data
        //
        JsonObject sendJO = new JsonObject();
        sendJO.addProperty("status","good");
        sendJO.addProperty("subscription","onantor");
        JsonObject dataJO = file.getJOForSocket();
        dataJO.addProperty("annode_mode",annode_mode);
        sendJO.add("data",dataJO);
       
        String message = gson.toJson(sendJO);

        //iterate over open sessions for specific subscribe and filter tests
        for (Session session : sessions) {
            if (session.isOpen()) {
                HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                
                Subscription sub = waiting_on_data.get("onantor");
                //pass 1 - no subscribe
                if (sub == null) {
                    continue;
                }
                //pass 2 - bad miner config
                if (!sub.validMode(annode_mode)) {
                    continue;
                }
                
                String sessionMessage = message;
                // helper_string is added, serialised into this client's message and removed again,
                // so the shared dataJO goes on to filterPass and to the next session without it.
                if (sub.getHelperString(file.getNid()) != null) {
                    String helper_string = sub.getHelperString(file.getNid());
                    dataJO.addProperty("helper_string", helper_string);
                    sendJO.add("data",dataJO);
                    sessionMessage = gson.toJson(sendJO);
                    dataJO.remove("helper_string");
                }
                
                //pass 3 - filters dont pass
                boolean result = sub.filterPass(dataJO);
                // Filtering comes after the helper step, so a client rejected here gets nothing
                // even though its helper message was already built.
                if (!result) {
                    continue;
                }
                //no specials atm
                String msg2 = sessionMessage;
                CompletableFuture.runAsync(() -> {
                    try {
                        session.getRemote().sendString(msg2);
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                });
                
            }
        }                 
        
    }


    /**
     * Same flow as publishANTOR for onantorant subscribers, with done and total progress counts
     * added, for example done 3 and total 10.
     */
    public static void publishANTORANT(AnneFileNDE file, int done, int total) {
        NetworkParametersAnneBase.getInstance().antorLog("publish ant done " + done + "/" + total);
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        int annode_mode = BPI.getANNODEMODE();
        //insert annode mode into the file's socket data, then send

        //
        // generate and stringify the neutral data
        //
        JsonObject sendJO = new JsonObject();
        sendJO.addProperty("status","good");
        sendJO.addProperty("subscription","onantorant");
        JsonObject dataJO = file.getJOForSocket();
        dataJO.addProperty("done",done);
        dataJO.addProperty("total",total);
        dataJO.addProperty("annode_mode",annode_mode);
        sendJO.add("data",dataJO);
       

        String message = gson.toJson(sendJO);

        //iterate over open sessions for specific subscribe and filter tests
        for (Session session : sessions) {
            if (session.isOpen()) {
                HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                
                Subscription sub = waiting_on_data.get("onantorant");
                //pass 1 - no subscribe
                if (sub == null) {
                    continue;
                }
                //pass 2 - bad miner config
                if (!sub.validMode(annode_mode)) {
                    continue;
                }
                
                String sessionMessage = message;
                if (sub.getHelperString(file.getNid()) != null) {
                    String helper_string = sub.getHelperString(file.getNid());
                    dataJO.addProperty("helper_string", helper_string);
                    sendJO.add("data",dataJO);
                    sessionMessage = gson.toJson(sendJO);
                    dataJO.remove("helper_string");
                }
                //pass 3 - filters dont pass
                boolean result = sub.filterPass(dataJO);
                if (!result) {
                    continue;
                }
                //no specials atm
                String msg2 = sessionMessage;
                CompletableFuture.runAsync(() -> {
                    try {
                        session.getRemote().sendString(msg2);
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                });
               
            }
        }                 
        
    }

    /**
     * Drains four batch maps in order: mempool, races, confirmed transactions, wins. Any exception
     * is caught and dropped so the runnable returns normally, which also means a failure in one
     * flush skips the flushes after it in that run.
     */
    public static final Runnable mempooltxs_runnable = () -> {

        try {
            
            flush_Mempool_Txs();
            flush_NuminerRaces();
            flush_Txs();
            flush_NuminerWins();
        } catch (Exception e) {
            
        }

    };
    /**
     * Per-session queues of onmempool envelopes, flushed first by mempooltxs_runnable.
     */
    private static final ConcurrentHashMap<Session, Queue<JsonObject>> q_mempool_txs = new ConcurrentHashMap<>();
    public static void flush_Mempool_Txs() {__flushBatches(q_mempool_txs,"publishMEMPOOLTX");}
    /**
     * Each matching session has three possible outcomes. A normal pass queues the shared envelope.
     * A failed filter can still queue a signal-only copy for numiner entries. The meta_numiner
     * special limits passed transactions to numiner entries, with metadata added.
     */
    public static void publishMEMPOOLTX(Transaction transaction) {

        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        int annode_mode = BPI.getANNODEMODE();
        JsonObject sendJO = new JsonObject();
        //
        // generate and stringify the neutral data
        //
        sendJO.addProperty("status","good");
        sendJO.addProperty("subscription","onmempool");
        JsonObject dataJO = transaction.getScatJsonObject();
        dataJO.addProperty("annode_mode",annode_mode);
        dataJO.addProperty("mining_phase",BPI.getAMPName());
        sendJO.add("data",dataJO);

        
        //iterate over open sessions for specific subscribe and filter tests
        for (Session session : sessions) {
            

            if (session.isOpen()) {
                HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                
                //
                // transactions on main subscribe
                //
                Subscription sub = waiting_on_data.get("onmempool");
                //pass 1 - no subscribe
                if (sub == null) {
                    continue;
                }
                //pass 2 - bad miner config
                if (!sub.validMode(annode_mode)) {
                    continue;
                }
                //pass 3 - filters dont pass
                boolean result = sub.filterPass(dataJO);
                if (!result) {
                    // The fallback applies only when the attachment's reln equals
                    // Consts.NID_NUMINER_ENTRY; any other transaction that failed the filter is
                    // skipped.
                    boolean attwas = false;
                    //fail but we special
                    if (dataJO.get("attachment") != null) {
                        JsonObject jo2 = dataJO.get("attachment").getAsJsonObject();
                        Long reln = Conversions.getAsLongFromJSON(jo2,"reln");
                        if (reln != null && reln.equals(Consts.NID_NUMINER_ENTRY)) {
                            // Deep copy through a JSON round trip, so the signal_only flag and
                            // metadata stay out of the shared sendJO queued for other sessions.
                            JsonObject signalSendJO = gson.fromJson(gson.toJson(sendJO), JsonObject.class);
                            JsonObject signalDataJO = signalSendJO.getAsJsonObject("data");
                            NuminerHelper.appendMetaForComs(signalDataJO);
                            signalDataJO.addProperty("signal_only",true);
                            
                            q_mempool_txs.computeIfAbsent(session, k -> new ConcurrentLinkedQueue<>()).add(signalSendJO);
                            attwas = true;

                        }
                    }
                    if (attwas == false) {
                        continue;
                    }
                } else { //dataJO passed norm nid
                    //pass 4, check the specials, if any
                    if (sub.injectSpecial("meta_numiner")) {
                        // With meta_numiner, only numiner entries are queued; a passed transaction
                        // without an attachment, or with another reln, queues nothing for this
                        // session.
                        if (dataJO.get("attachment") != null) {
                            JsonObject jo2 = dataJO.get("attachment").getAsJsonObject();
                            Long reln = Conversions.getAsLongFromJSON(jo2,"reln");
                            if (reln != null && reln.equals(Consts.NID_NUMINER_ENTRY)) {
                                // Metadata is added to the shared dataJO, so every session holding
                                // this sendJO in its queue sees it when the batch is serialised at
                                // flush time.
                                NuminerHelper.appendMetaForComs(dataJO);
                                q_mempool_txs.computeIfAbsent(session, k -> new ConcurrentLinkedQueue<>()).add(sendJO);
                                continue;
                            } else {
                                continue;
                            }
                        }
                    } else{
                        //no specials
                        q_mempool_txs.computeIfAbsent(session, k -> new ConcurrentLinkedQueue<>()).add(sendJO);
                    }
                }
                
            }
        }                 
    }

    

    /**
     * Publishes each txid and state pair once: the pair's key is looked up in txidstate and the
     * call returns early on a repeat, before any session is checked.
     */
    public static void publishANNEX(Long txid, String state, int price_lvl, Long asset_nid, Long old_sponsor, Long new_sponsor,int block_height, Long annies) {
        if (txidstate.indexOf(Conversions.getUnsignedString(txid)+state) != -1) {
            return;
        }
        // Trimming runs before the add: at 1001 entries the oldest 500 are removed, leaving 501,
        // and the new key makes 502.
        if (txidstate.size() > 1000) {
            for (int i = 0; i < 500; i++) {txidstate.remove(0);}
        }
        txidstate.add(Conversions.getUnsignedString(txid)+state);
        CDEBUG.printf(CDEBUG.CYAN, "(publishAnnex) h:" +block_height);
        //
        // generate and stringify the neutral data
        //
        JsonObject sendJO = new JsonObject();
        sendJO.addProperty("status","good");
        sendJO.addProperty("subscription","onannex");
        
        JsonObject dataJO = new JsonObject();
        dataJO.addProperty("txid",Conversions.getUnsignedString(txid));
        dataJO.addProperty("state", state);
        dataJO.addProperty("price_lvl", price_lvl);
        dataJO.addProperty("asset_nid", Conversions.getUnsignedString(asset_nid));
        // A missing old sponsor becomes an empty string; the other ids have no null handling here.
        if (old_sponsor == null) {
            dataJO.addProperty("old_sponsor_nid", "");
        } else {
            dataJO.addProperty("old_sponsor_nid", Conversions.getUnsignedString(old_sponsor));
        }
        
        dataJO.addProperty("new_sponsor_nid", Conversions.getUnsignedString(new_sponsor));
        dataJO.addProperty("block_height", block_height);
        dataJO.addProperty("annies", Conversions.getUnsignedString(annies));
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        int annode_mode = BPI.getANNODEMODE();
        dataJO.addProperty("annode_mode", annode_mode);

        sendJO.add("data",dataJO);
       
        String message = gson.toJson(sendJO);

        //iterate over open sessions for specific subscribe and filter tests
        for (Session session : sessions) {
           

            if (session.isOpen()) {
                HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                
                Subscription sub = waiting_on_data.get("onannex");
                //pass 1 - no subscribe
                if (sub == null) {
                    continue;
                }
                //pass 2 - bad miner config
                if (!sub.validMode(annode_mode)) {
                    continue;
                }
                
                //pass 3 - filters dont pass
                boolean result = sub.filterPass(dataJO);
                if (!result) {
                    continue;
                }
                // Sent at once on an async task, not queued, with the same serialised message for
                // every passing session.
                CompletableFuture.runAsync(() -> {
                    try {
                        session.getRemote().sendString(message);
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                });
                
            } else {
                CDEBUG.printf(CDEBUG.CYAN, "(skipping closed session)");
            }
        }                 
    }

    /**
     * Same mode and filter checks as publishANNEX, for onboosties subscribers, but without the
     * txid and state de-duplication.
     */
    public static void publishBoosties(Long txid, String state, Long asset_nid, Long annies, int block_height, Long senderNid, int price_lvl)  {
        CDEBUG.printf(CDEBUG.CYAN, "(publishAnnex) h:" +block_height);
        //
        // generate and stringify the neutral data
        //
        JsonObject sendJO = new JsonObject();
        sendJO.addProperty("status","good");
        sendJO.addProperty("subscription","onboosties");
        
        JsonObject dataJO = new JsonObject();
        dataJO.addProperty("txid",Conversions.getUnsignedString(txid));
        dataJO.addProperty("state", state);
        dataJO.addProperty("asset_nid", Conversions.getUnsignedString(asset_nid));
        dataJO.addProperty("annies", Conversions.getUnsignedString(annies));
        dataJO.addProperty("block_height", block_height);
        dataJO.addProperty("sponsored_by",Conversions.getUnsignedString(senderNid));
        dataJO.addProperty("price_lvl", price_lvl);
        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
        int annode_mode = BPI.getANNODEMODE();
        dataJO.addProperty("annode_mode", BPI.getANNODEMODE());

        sendJO.add("data",dataJO);
       
        String message = gson.toJson(sendJO);

        //iterate over open sessions for specific subscribe and filter tests
        for (Session session : sessions) {
           

            if (session.isOpen()) {
                HashMap<String,Subscription> waiting_on_data = userSessionMap.get(session);
                
                Subscription sub = waiting_on_data.get("onboosties");
                //pass 1 - no subscribe
                if (sub == null) {
                    continue;
                }
                //pass 2 - bad miner config
                if (!sub.validMode(annode_mode)) {
                    continue;
                }
                
                //pass 3 - filters dont pass
                boolean result = sub.filterPass(dataJO);
                if (!result) {
                    continue;
                }
                CompletableFuture.runAsync(() -> {
                    try {
                        session.getRemote().sendString(message);
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                });
                
            } else {
                CDEBUG.printf(CDEBUG.CYAN, "(skipping closed session)");
            }
        }                 

        
    }

    // Send a message to all open sessions
    public static void broadcastMessage(String message) {
        // Sends a raw string, not an envelope, to every open session regardless of its
        // subscriptions, synchronously on the calling thread rather than on async tasks.
        NetworkParametersAnneBase.getInstance().socketsLog("chaindata :::"+message);
        for (Session session : sessions) {
            if (session.isOpen()) {
                try {
                    session.getRemote().sendString(message);
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends each session's queued envelopes as one JSON array, for example
     * [{"status":"good","subscription":"ontransaction","data":{...}},{...}], so batched
     * subscriptions arrive as arrays while directly sent ones arrive as single objects.
     */
    private static void __flushBatches(ConcurrentHashMap<Session, Queue<JsonObject>> q_batch, String batchname) {
    // Removing entries while iterating a ConcurrentHashMap key set is allowed; sessions that
    // publishers add during the loop may or may not be visited this time.
    for (Session session : q_batch.keySet()) {
        if (!session.isOpen()) {
            // A closed session is removed from this queue map and from both shared structures,
            // discarding its pending events; queues for it in the other batch maps stay until
            // their own flush.
            q_batch.remove(session);
            sessions.remove(session);
            userSessionMap.remove(session);
            continue; // Skip to next session if this one is closed
        }
        
        Queue<JsonObject> queue = q_batch.get(session);
        // Queues emptied by earlier flushes stay in the map and are skipped.
        if (queue.isEmpty()) {
            continue; // Skip if no messages to send for this session
        }
        
        List<JsonObject> batch = new ArrayList<>();

        // Drain the queue into the batch list
        while (!queue.isEmpty()) {
            // Publishers can keep adding while the queue is drained; whatever poll returns before
            // the queue looks empty goes into this batch.
            batch.add(queue.poll()); // Poll removes and returns the head of the queue
        }
        
        if (!batch.isEmpty()) { // Only send if there's something to send
            // Serialised here, so changes made to a shared envelope up to this point are included
            // in every batch that holds it.
            String batchMessage = gson.toJson(batch);
            CompletableFuture.runAsync(() -> {
                try {
                    session.getRemote().sendString(batchMessage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }
    }
        }
   
}
