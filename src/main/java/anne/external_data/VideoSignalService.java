package anne.external_data;

import anne.ANNE;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.props.Props;

import annej.entity.EncryptedMessage;

import brs.Account;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonObject;

import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.websocket.api.Session;

/**
 * Service for managing video call signaling between local client and remote peers.
 *
 * Flow for sending signals (e.g., 'call' request):
 *   sendSignalToPeer() -> encrypted request to remote peer
 *
 * Flow for receiving signals:
 *   onSignalReceived() -> LocalhostOnlyWebsocket -> Local WebSocket client
 */
public class VideoSignalService {
    // Map unsigned nid string to WebSocket session for the local client
    private static final ConcurrentHashMap<String, Session> nidToSession = new ConcurrentHashMap<>();

    /**
     * Register a WebSocket session for a nid.
     */
    public static void registerSession(String nidlongstring, Session session) {
        nidToSession.put(nidlongstring, session);
    }

    /**
     * Unregister a WebSocket session for a nid.
     */
    public static void unregisterSession(String nid) {
        nidToSession.remove(nid);
    }

    /**
     * Send a signal to a remote peer, encrypted for the target's public key.
     *
     * @param targetNid The target peer's nid
     * @param signal The signal JSON object (must contain senderNid)
     * @param senderNid The sender's nid, must match senderNid in the signal
     */
    public static void sendSignalToPeer(Long targetNid, JsonObject signal, Long senderNid)
    {
        Peer peer = Peers.getPeerByNid(targetNid);
        if (peer == null) {
            System.out.println("VideoSignalService: Peer not found: " + targetNid);
            NetworkParametersAnneBase.getInstance().otherLog("(VideoSignalService) peer not found "+targetNid);
            return;
        }
        JsonObject wrappedRequest = new JsonObject();
        wrappedRequest.addProperty("requestType", "videoCallInvite");


        String senderlongstr = null;
        if (signal.get("senderNid")!=null) {
            senderlongstr = signal.get("senderNid").getAsString();
        }
        Long sender_nid = anne.utils.Conversions.getSignedLong(senderlongstr);

        if (!senderNid.equals(sender_nid)) {
            System.out.println("VideoSignalService: sender nid mismatch, shouldnt be possible "+sender_nid+" vs "+senderNid);
            NetworkParametersAnneBase.getInstance().otherLog("VideoSignalService: sender nid mismatch, shouldnt be possible "+sender_nid+" vs "+senderNid);
            return;
        }

        if (targetNid.equals(sender_nid))
        {
            System.out.println("VideoSignalService: target and sender are the same?  HOUSTON WE HAVE A PROBLEM. "+sender_nid);
            NetworkParametersAnneBase.getInstance().otherLog("VideoSignalService: target and sender are the same?  HOUSTON WE HAVE A PROBLEM. "+sender_nid);
            return;
        }

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        PeerImpl pi = (PeerImpl) peer;
        byte[] pubKeyBytes = pi.getPubKeyBytes();
        if (pubKeyBytes==null) {
            Account toacct = Account.getAccount(targetNid);
            pubKeyBytes = toacct == null ? null : toacct.getPublicKey();
        }
        if (pubKeyBytes == null) {
            System.out.println("we must have the pubKeyBytes of who we are encrypting this for");
            return;
        }
        JsonObject eJO = new JsonObject();
        EncryptedMessage em = npab.encryptJSONObjForNid(Convert.toUnsignedLong(sender_nid), signal, pubKeyBytes);
        if (em!=null) {
            eJO.addProperty("data_string", Convert.toHexString(em.getData()));
            eJO.addProperty("nonce_string", Convert.toHexString(em.getNonce()));
            eJO.addProperty("from_pubkey", npab.getNodePubKey());
            eJO.addProperty("encrypted_for_nid", Convert.toUnsignedLong(targetNid));
            eJO.addProperty("encrypted_by_nid", senderlongstr);
        } else {
            eJO.addProperty("error", "encryption error, cannot send back bashResults");
        }
        wrappedRequest.add("esignal",eJO);

        int annodemode = ANNE.getBlockchainProcessor().getANNODEMODE();
        NetworkParametersAnneBase.getInstance().otherLog("(VideoSignalService) sending invite to "+targetNid);
        JsonObject jo = peer.send(JSON.prepareRequest(wrappedRequest, annodemode, ANNE.getPropertyService().getInt(Props.P2P_PORT)));
        if (jo == null || jo.get("error") != null) {
            String error = "";
            if (jo != null && jo.get("error") != null) {
                error = jo.get("error").getAsString();
            }
            System.out.println("VideoSignalService: Failed to send signal to peer " + targetNid);
            NetworkParametersAnneBase.getInstance().otherLog("(VideoSignalService) Failed to send signal to peer "+targetNid+" error:"+error);

        }
    }

    /**
     * Called when a signal is received FROM a remote peer.
     * Forward it to the local WebSocket client for this nid.
     *
     * @param senderNid The nid of the peer who sent this signal (signed long)
     * @param decrypted_signal The decrypted signal JSON object
     */
    public static void onSignalReceived(Long senderNid, JsonObject decrypted_signal) {
        String nidKey1 = anne.utils.Conversions.getUnsignedString(senderNid);

        // Get the WebSocket session for this nid
        Session session = nidToSession.get(nidKey1);

        NetworkParametersAnneBase.getInstance().otherLog("(VideoSignalService) signal received from "+senderNid);

        if (session != null) {
            // Forward the parsed signal object to the local WebSocket client
            LocalhostOnlyWebsocket.sendVideoSignalToSession(session, decrypted_signal );
        } else {
            LocalhostOnlyWebsocket.sendVideoSignal( decrypted_signal, senderNid );
        }
    }

    /**
     * Get the session for a nid.
     */
    public static Session getSessionByNid(Long nid) {
        return nidToSession.get(anne.utils.Conversions.getUnsignedString(nid));
    }
    public static Session getSessionByNid(String nid) {
        return nidToSession.get(nid);
    }
}
