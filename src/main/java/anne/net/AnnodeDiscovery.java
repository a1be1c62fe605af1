/*
 * Tracks which nids this node holds and what other nodes have announced for other nids, and
 * answers discovery queries. hasNid answers an incoming query for one of the nids registered
 * through addNid: in peers-only mode it sends an encrypted DSCVRY ecom straight to the asking
 * peer, and otherwise it returns a result carrying a signature over a message tied to the asker.
 * validateProofSig rebuilds that same message to check such a signature. addAnswer stores replies
 * in two maps and persists them; getAddrForNid and getLocalHostOnlyJO read those maps back.
 */
package anne.net;

import anne.ANNE;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.utils.Conversions;

import annej.crypto.AnneCrypto;
import annej.entity.EncryptedMessage;

import brs.Account;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnnodeDiscovery {
    /**
     * Fixed by the constructor; when true, hasNid answers only requesters that Peers knows by nid,
     * and it delivers answers through sendEcoms instead of returning them.
     */
    private Boolean bPeersOnly=false;
    /**
     * Holds nids as unsigned decimal strings, and hasNid and getAddrForNid compare in that form,
     * so addNid callers must use it too; duplicates are kept.
     */
    private ArrayList<String> _this_nodes_nids=new ArrayList<String>();
    /**
     * Nid to announced address, filled only by addAnswer; a later answer for the same nid
     * overwrites the earlier one.
     */
    private HashMap<String, String> _discovered_ips=new HashMap<String, String>();
    private HashMap<String, String> _discovered_node_ties=new HashMap<String, String>();//key is nid, value is annode

    public AnnodeDiscovery(Boolean bPEERS_ONLY) {
        bPeersOnly=bPEERS_ONLY;
    }

    /**
     * Lists only nids learned through addAnswer, not this node's own nids; pubkey is left out when
     * no account exists for the signed form of the key.
     */
    public JsonArray getLocalHostOnlyJO() {
        JsonArray ja=new JsonArray();
        for (Map.Entry<String, String> entry : _discovered_node_ties.entrySet()) {
            JsonObject jo=new JsonObject();
            jo.addProperty("nid", entry.getKey());
            jo.addProperty("annode_nid", entry.getValue());
            Account account=Account.getAccount(Conversions.getSignedLong(entry.getKey()));
            if(account!=null){
                jo.addProperty("pubkey", Conversions.bytesToHex(account.getPublicKey()));
            }
            ja.add(jo);
        }
        return ja;
    }

    public void addNid(String nidlongstr){
        _this_nodes_nids.add(nidlongstr);
    }

    /**
     * Returns null in every case but a positive answer outside peers-only mode: rejected askers,
     * unknown nids and all peers-only answers give null.
     */
    public JsonObject hasNid(String adid, Long nid_to_discover, Long nid_that_is_actually_asking, Long nid_of_node_of_asker){
        NetworkParametersAnneBase npab=NetworkParametersAnneBase.getInstance();
        Peer original_asking_peer=null;
        if(bPeersOnly){//sanity checks to ensure that requester is a peer
            original_asking_peer=Peers.getPeerByNid(nid_that_is_actually_asking);
            if(original_asking_peer==null){//not a peer, not allowed
                NetworkParametersAnneBase.getInstance().otherLog("(rejected, peers only) peer discovery request for nid "+nid_to_discover+" asked by "+nid_that_is_actually_asking);
                return null;
            }
        }
        // Converted to the unsigned string form so that it matches the entries stored by addNid.
        String nidlongstr=Conversions.getUnsignedString(nid_to_discover);
        if(_this_nodes_nids.contains(nidlongstr)){
            npab.otherLog("(answer yes!) peer discovery request for nid "+nid_to_discover+" asked by "+nid_that_is_actually_asking);
            if(bPeersOnly){//answer goes encrypted straight to the asking peer
                // Without an account there is no public key to encrypt for, so nothing is sent.
                Account their_acct=Account.getAccount(nid_that_is_actually_asking);
                if(their_acct==null){
                    return null;
                }
                JsonObject resultJO=new JsonObject();
                resultJO.addProperty("ecomtype", "DSCVRY");
                resultJO.addProperty("DSCVRY", nidlongstr);
                resultJO.addProperty("nid_of_node", npab.getNodeAccountIdStr());
                resultJO.addProperty("announced_address", Peers.selfPeer.getAnnouncedAddress());
                resultJO.addProperty("adid", adid);
                // Encrypted under the key of the nid being discovered, for the asker's public key;
                // from_pubkey below is derived from the same nid's seed, so the receiver can
                // decrypt the message.
                EncryptedMessage em=npab.encryptJSONObjForNid(Convert.toUnsignedLong(nid_to_discover), resultJO, their_acct.getPublicKey());                
                if(em!=null){
                    JsonObject eJO=new JsonObject();
                    eJO.addProperty("data_string", Convert.toHexString(em.getData()));
                    eJO.addProperty("nonce_string", Convert.toHexString(em.getNonce()));                            
                    eJO.addProperty("for_pubkey", Convert.toHexString(their_acct.getPublicKey()));
                    eJO.addProperty("from_pubkey", Convert.toHexString(AnneCrypto.getInstance().getPublicKey(npab.getSeed(nidlongstr))));
                    eJO.addProperty("encrypted_for_nid", Convert.toUnsignedLong(nid_that_is_actually_asking));
                    eJO.addProperty("encrypted_by_nid", Convert.toUnsignedLong(nid_to_discover.longValue()));

                    // original_asking_peer is non-null here, because in peers-only mode the method
                    // already returned when the lookup failed.
                    PeerImpl pi=(PeerImpl) original_asking_peer;
                    pi.sendEcoms(eJO);
                }
                return null;
            }else{
                JsonObject jo=new JsonObject();
                JsonArray results=new JsonArray();
                JsonObject inner=new JsonObject();
                inner.addProperty("DSCVRY", Conversions.getUnsignedString(nid_to_discover.longValue()));
                inner.addProperty("nid_of_node", npab.getNodeAccountIdStr());//so we can query it later if needed
                inner.addProperty("encrypted_by_nid", npab.getNodeAccountIdStr());
                inner.addProperty("announced_address", Peers.selfPeer.getAnnouncedAddress());
                // Must match the message built in validateProofSig; for example, asker 5 on node 7
                // gives "5_ADSCVRY_7".
                String msg=nid_that_is_actually_asking+"_ADSCVRY_"+nid_of_node_of_asker;
                //signed proof that this answer was made for this asker
                String sighex=npab.signForNid(msg, nidlongstr);
                inner.addProperty("sighex_proof", sighex);
                results.add(inner);
                jo.add("results", results);
                return jo;
            }
        }else{
            npab.otherLog("(answer no) peer discovery request for nid "+nid_to_discover+" asked by "+nid_that_is_actually_asking);
            return null;
        }
    }

    /**
     * Rebuilds the hasNid message from the asker and its node, then checks that signer_nid's key
     * produced esig over it.
     */
    public Boolean validateProofSig(String esig, Long signer_nid, Long original_asker_nid, Long original_asker_node){
        NetworkParametersAnneBase npab=NetworkParametersAnneBase.getInstance();
        String msg=original_asker_nid+"_ADSCVRY_"+original_asker_node;
        return npab.verifyForNid(esig, msg, signer_nid);
    }

    /**
     * A discovered address takes precedence over this node's own address; a nid that is in neither
     * yields null.
     */
    public String getAddrForNid(String nidlongstr){
        if(_discovered_ips.get(nidlongstr)!=null){
            return _discovered_ips.get(nidlongstr);
        }else if(_this_nodes_nids.contains(nidlongstr)){
            return Peers.selfPeer.getAnnouncedAddress();
        }else{
            return null;
        }
    }

    public void addAnswer(String DSCVRY_nid, String announcedaddr, String annode_nidlongstr){
        NetworkParametersAnneBase.getInstance().otherLog("got PEER DISCOVERY answer nid:"+DSCVRY_nid+" at "+announcedaddr+" via annode:"+annode_nidlongstr);
        // Both maps are keyed by the discovered nid, so a repeated answer replaces both the
        // address and the annode.
        this._discovered_ips.put(DSCVRY_nid, announcedaddr);
        this._discovered_node_ties.put(DSCVRY_nid, annode_nidlongstr);
        // The maps are already updated, so a failed database upsert is only printed and lookups in
        // memory still work.
        try {
            ANNE.getCablesM().upsertUsermap(DSCVRY_nid, annode_nidlongstr, announcedaddr, ANNE.getHeight());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
