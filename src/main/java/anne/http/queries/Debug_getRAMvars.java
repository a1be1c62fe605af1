/*
 * Builds one debug snapshot of the node's in-memory state. It covers chain height and supply
 * figures, node mode and mining phase, websocket and alt-data status, a detailed row for every
 * known peer, the super blacklist, share-miner lists, debug-log flags, mempool size, feature
 * switches and known bad blocks. Every value is read from live singletons (ANNE,
 * NetworkParametersAnneBase, the blockchain processor and Peers) while the request runs, so
 * figures can shift between reads within one response. No request parameters are read.
 */
package anne.http.queries;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.external_data.AltDataHandler;
import anne.external_data.AltdataWebsocket;
import anne.external_data.ChaindataWebsocket;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public final class Debug_getRAMvars extends APIServlet.JsonRequestHandler {

    public Debug_getRAMvars() {
        // Takes no parameters; only the debug and utils tags are registered.
        super(new APITag[]{APITag.DEBUG, APITag.UTILS});
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        JsonObject jsonResp = new JsonObject();

        BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();

        int h = ANNE.getBlockchain().getHeight();
        jsonResp.addProperty("height", h);

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        long totalMined = ANNE.getBlockchain().getTotalMined();
        long totalEffectiveBalance = NetworkParametersAnneBase.getInstance().getAcccountService().getAllAccountsBalance();
        NumberFormat numberFormat = NumberFormat.getInstance();
        jsonResp.addProperty("total_mined_annies", numberFormat.format(totalMined));
        // Whole-coin figures use integer division by 100, so 12,345 annies shows as 123 and the
        // remainder is dropped; NumberFormat adds locale grouping separators to both forms.
        jsonResp.addProperty("total_mined_anne_coin", numberFormat.format(totalMined / 100));
        jsonResp.addProperty("total_effective_balance_annies", numberFormat.format(totalEffectiveBalance));
        jsonResp.addProperty("total_effective_balance_anne_coin", numberFormat.format(totalEffectiveBalance / 100));

        int ANNODE_MODE = BPI.getANNODEMODE();
        jsonResp.addProperty("ANNODE_MODE", ANNODE_MODE);
        // Only modes 55, 9 and 1 get a text and an explanation; any other mode value appears only
        // as the bare number.
        if (ANNODE_MODE == 55) {
            jsonResp.add("ANNODE_MODE_text", new JsonPrimitive("SYNC"));
            jsonResp.add("ANNODE_MODE_explain", new JsonPrimitive("behind and syncing with peers to catch up."));
        } else if (ANNODE_MODE == 9) {
            jsonResp.add("ANNODE_MODE_text", new JsonPrimitive("SYNC RECOVERY"));
            jsonResp.add("ANNODE_MODE_explain", new JsonPrimitive("incorrect blocks mined, out of step.  Will pop-off and sync with peers."));
        } else if (ANNODE_MODE == 1) {
            jsonResp.add("ANNODE_MODE_text", new JsonPrimitive("LIVE"));
            jsonResp.add("ANNODE_MODE_explain", new JsonPrimitive("Live and in-sync with the network."));
        }
        jsonResp.addProperty("ANNODE_MINING_PHASE", BPI.getAMPName());
        jsonResp.addProperty("secs_since_last_block", BPI.secsSinceLastBlock());

        // The last block's epoch timestamp is converted to a Date and printed with a 24-hour
        // pattern in the JVM's default time zone.
        Date date = Convert.fromEpochTime(ANNE.getBlockchain().getLastBlock().getTimestamp());
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = dateFormat.format(date);
        jsonResp.addProperty("last_block_date", strDate);
        jsonResp.addProperty("ANNODE_VERSION", ANNE.VERSION.toString());
        jsonResp.addProperty("ANNODE_APPLICATION", "ANNE");
        jsonResp.addProperty("announced_address", Peers.getSelfPeer().getAnnouncedAddress());
        jsonResp.addProperty("annnode_nidlongstr", npab.getNodeAccountIdStr());

        jsonResp.addProperty("txHTracker_cnt", NetworkParametersAnneBase.getInstance().mempool_txht.getCount());
        jsonResp.addProperty("txHTracker_nid_cnt", NetworkParametersAnneBase.getInstance().mempool_txht.getNidCount());

        // Both websocket sections are present in either state, holding status on with session
        // details or just status off, so consumers can read the key unconditionally; for
        // chaindata, wsSocketsDebug adds its fields to the same object before the session count.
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

        Peer self_peer = Peers.getSelfPeer();
        if (self_peer != null) {
            jsonResp.add("aldDataDebug", ((PeerImpl) self_peer).ADM.getDebugJO());
        }

        // Alt-data metadata is added only when the handler returns a non-null object, so the key
        // may be absent.
        JsonObject ADH_JO = AltDataHandler.getDebugJO();
        if (ADH_JO != null) {
            jsonResp.add("AltDataMeta", ADH_JO);
        }

        //***
        //All Known Peers
        //***
        int biggest_block_height = 0;
        // biggest_block_height ends as the highest last-known height among all peers, or 0 when
        // there are none; each peer is cast to PeerImpl to reach its debug accessors.
        JsonArray peersA = new JsonArray();
        for (Peer basePeer : Peers.getAllPeers()) {
            PeerImpl peer = (PeerImpl) basePeer;
            JsonObject po = new JsonObject();
            po.addProperty("peer_addr", peer.getPeerAddress());
            po.addProperty("announced_addr", peer.getAnnouncedAddress());
            po.addProperty("port", peer.getPort());
            po.addProperty("nickname", peer.getNick());
            po.addProperty("nidlongstr", peer.getAnnodeNidString());
            // A peer without public key bytes gets an empty string, so every row carries the same
            // keys.
            if (peer.getPubKeyBytes() != null) {
                po.addProperty("pubkey", Conversions.bytesToHex(peer.getPubKeyBytes()));
            } else {
                po.addProperty("pubkey", "");
            }
            po.addProperty("share_address", peer.shareAddress());
            po.addProperty("antor_provider", peer.isAntorProvider());
            po.addProperty("annode_mode", BPI.getANNODEMODEName(peer.getAnnodeMode()));
            po.addProperty("inbound_state", peer.getInState().toString());
            po.addProperty("inbound_lastUpdate", peer.getLastInUpdated() + "secs ago");
            po.addProperty("outbound_state", peer.getOutState().toString());
            po.addProperty("outbound_lastUpdate", peer.getLastOutUpdated() + " secs ago");

            int theirH = peer.getLastKnownHeight();
            po.addProperty("blockchainHeight", theirH);
            if (theirH > biggest_block_height) {
                biggest_block_height = theirH;
            }

            // A null common block id means no common block is known yet and is reported as unk.
            Long lkci = peer.getLastKnownCommonID();
            if (lkci != null) {
                po.addProperty("commonBlockId", Convert.toUnsignedLong(lkci));
            } else {
                po.addProperty("commonBlockId", "unk");
            }
            po.addProperty("commonBlockHeight", peer.getLastKnownCommonHeight());
            // blockDiff is the peer's last common height minus our height: a common height of 95
            // with a local height of 100 gives -5.
            po.addProperty("blockDiff", peer.getLastKnownCommonHeight() - h);
            po.addProperty("last_block_timestamp", peer.getLastBlockTS());
            po.addProperty("secs_since_lastblock", peer.getSetSecsSinceLastBlock());
            po.addProperty("versions", peer.getVersion().toString());
            po.addProperty("blacklisted", peer.isBlacklisted());
            po.addProperty("sleeping", peer.isSleeping());

            // Properties set after this add still appear in the response, because a Gson array
            // keeps the object itself, not a copy.
            peersA.add(po);
            po.addProperty("errors", peer.getNetworkingErrors());
            po.addProperty("uid", peer.getUID());
            po.addProperty("green_green", peer.isGreenGreen());
            po.addProperty("cools", peer.getCools());
            po.addProperty("penalities", peer.getConnectionErrorPauses());            
            po.addProperty("wellknown", peer.isWellKnown());
            po.addProperty("rebroadcast_target",peer.isRebroadcastTarget());
            po.addProperty("clocktime_ms_adjust",peer.getClockDiff());

            // The per-peer alt-data debug is an object when available and an empty string
            // otherwise, so this key's JSON type varies between rows.
            JsonObject addb = null;
            if (peer.ADM != null) {
                addb = peer.ADM.getDebugJO();
            }
            if (addb != null) {
                po.add("aldDataDebug", addb);
            } else {
                po.addProperty("aldDataDebug", "");
            }

        }
        jsonResp.add("all_peers", peersA);
        jsonResp.addProperty("biggest_block_height", biggest_block_height);

        //***
        //Super Blacklist
        //***
        JsonArray superBL = new JsonArray();
        // Entries are rendered through toString, whatever their stored type.
        for (Object bl : Peers.getSuperBlacklist()) {
            String addr = bl.toString();
            superBL.add(addr);
        }
        jsonResp.add("super_blacklist", superBL);

        JsonArray smarr = BPI.buildSMS_jsonArr(null);
        jsonResp.add("share_miner_list", smarr);

        // A second share-miner list, built with the current height passed explicitly, is added
        // only when the height is above 0.
        if (h > 0) {
            JsonArray smarr_prev = BPI.buildSMS_jsonArr(null, h);
            jsonResp.add("share_miner_list_prev", smarr_prev);
        }

        // Every fifth height is flagged as a solo-miner block: height 100 gives true, 102 gives
        // false, and height 0 also gives true.
        if ((h % 5) == 0) {
            jsonResp.addProperty("solo_miner_block", true);
        } else {
            jsonResp.addProperty("solo_miner_block", false);
        }

        JsonObject debugLogs = new JsonObject();
        npab.debugLogFlags(debugLogs);
        jsonResp.add("debug_logs", debugLogs);

        // The mempool count is the size of a full fetch of all unconfirmed transactions.
        int mempool_cnt = ANNE.getStores().getUnconfirmedTransactionStore().getAll().size();
        jsonResp.addProperty("txs_in_mempool", mempool_cnt);
        
        jsonResp.addProperty("ANNDLE_active", npab.isANNDLEactive());
        jsonResp.addProperty("ASDF_active", npab.isASDFactive());
        jsonResp.addProperty("BOUNTY_active", npab.isBOUNTYactive());
        jsonResp.addProperty("PDNS_active", npab.isPDNSactive());

        // Bad block ids are listed only when there is at least one, so otherwise the key is
        // absent.
        if( BPI.bad_blocks.size() > 0 ){
            JsonArray bad_blocks_arr = new JsonArray();
            for(int b=0;b<BPI.bad_blocks.size();b++){
                bad_blocks_arr.add(BPI.bad_blocks.get(b));
            }
            jsonResp.add("known_bad_block_ids", bad_blocks_arr);
        }  
        
        return jsonResp;
    }

}
