/*
 * Handles peer-to-peer alt data requests. handleAltDataRequest checks a signed JSON payload
 * against an on-chain account or a newly supplied public key, then runs the handler configured for
 * the request's adtype and adsubtype on a background thread. It sends the results back to peers
 * whole or in shards of 140 entries, optionally encrypted and signed. Routes are JSON arrays of
 * node nid strings that grow through addSelfToRoute as a request travels; routes seen on the way
 * back are stored per adtype and nid in master_routes, whose synchronized accessors share the
 * class lock. The best stored route picks the next hop. All four send methods use the
 * propagateAltData request type and pass each non-null peer reply to optimizeAD, which updates
 * that peer's alt data flags.
 */
package anne.external_data;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.CDEBUG;
import anne.utils.Conversions;

import annej.crypto.AnneCrypto;
import annej.entity.EncryptedMessage;

import brs.Account;
import brs.props.PropertyService;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state: every member is static, and master_routes is the only field.
 */
public class AltDataHandler
{

  /**
   * Builds {"routes":[...]} from each stored RouteHits' own debug object, dropping those that
   * return null. With no stored routes it returns null rather than an empty array. It is
   * synchronized with addMapRoute and getBestRoute, so the map is not changed while it is being
   * walked.
   */
  public static synchronized JsonObject getDebugJO() {
    JsonObject jo = new JsonObject();

    if (master_routes ==null || master_routes.size()== 0) {
      return null;
    }
    JsonArray routes = new JsonArray();
    jo.add("routes", routes);

    for (Map.Entry<String, RouteHits> entry : master_routes.entrySet()) {
      RouteHits rh = entry.getValue();

      JsonObject rhJO = rh.getDebugJO();
      if (rhJO != null) {
        routes.add(rhJO);
      }
    }
    return jo;
  }

  /**
   * Stored routes back to a node, keyed by adtype + nid.
   */
  public static HashMap<String, RouteHits> master_routes  = new HashMap<String, RouteHits>();

  /**
   * Records a route back to the node nidlongstr under the key adtype+nidlongstr, e.g. adtype "X"
   * and nid "123" give key "X123". An empty route is ignored. A route of two or more entries is
   * reversed through JSON.reverseJsonArray before hashing, so the caller's array comes back
   * reversed, and the stored copy and its hash are in that order. A deep copy is stored, so later
   * changes to the caller's array do not reach the map.
   */
  public static synchronized void addMapRoute(String adtype, String nidlongstr, JsonArray route) {
    if (route.size() == 0) {
      return;
    }
    if (route.size()>1) {
      JSON.reverseJsonArray(route);
    }

    try {

      // The SHA-256 hex of the route's JSON text goes to RouteHits.storeRoute with the route, so
      // identical routes give identical hashes. A NoSuchAlgorithmException here means the route is
      // not stored and nothing is reported.
      String routehash = hashJsonArray(route);

      // The first route for a key creates its RouteHits; later routes are added to the existing
      // one.
      if (master_routes.get(adtype+nidlongstr) == null) {
        RouteHits rh = new RouteHits();
        rh.storeRoute(route.deepCopy(), routehash);
        master_routes.put(adtype+nidlongstr, rh);
      } else {
        RouteHits rh = master_routes.get(adtype+nidlongstr);
        rh.storeRoute(route.deepCopy(), routehash);
      }
    } catch (NoSuchAlgorithmException e) {
    }
  }

  /**
   * Returns null when no route was ever stored for adtype+user_nidlongstr. Otherwise the route
   * chosen by RouteHits.getBestRoute is serialised and parsed again, which hands back an
   * independent array. Callers such as handleAltDataRequest can then pop entries from it without
   * altering the array RouteHits returned.
   */
  public static synchronized JsonArray getBestRoute(String adtype, String user_nidlongstr) {
    if (!master_routes.containsKey(adtype+user_nidlongstr)) {
      return null;
    }

    JsonArray base = master_routes.get(adtype+user_nidlongstr).getBestRoute();
    return JsonParser.parseString(base.toString()).getAsJsonArray();
  }

  /**
   * Hashes the array's compact JSON text, encoded by getBytes with the platform default charset,
   * and returns 64 lowercase hex characters. Element order matters: ["a","b"] and ["b","a"] hash
   * differently.
   */
  public static String hashJsonArray(JsonArray jsonArray) throws NoSuchAlgorithmException {
    String jsonString = jsonArray.toString(); // Convert JsonArray to a String
    MessageDigest digest = MessageDigest.getInstance("SHA-256");
    byte[] hashBytes = digest.digest(jsonString.getBytes());

    // Convert byte array to hexadecimal representation
    StringBuilder hexString = new StringBuilder();
    for (byte b : hashBytes) {
      // Masking with 0xff maps a negative byte into 0..255, e.g. byte -1 becomes 255 and gives
      // "ff". A single digit such as "a" for 10 is padded to "0a", so each byte takes exactly two
      // characters.
      String hex = Integer.toHexString(0xff & b);
      if (hex.length() == 1) {
        hexString.append('0');
      }
      hexString.append(hex);
    }

    return hexString.toString();
  }

  /**
   * Checks a request from a user whose key may not be on chain yet: the signature must verify
   * against the supplied pubkey over the JSON.toJsonString text of the whole payload. A null
   * pubkey, a null or empty signature, or a payload without user_nid each give false before any
   * crypto work.
   */
  public static Boolean altDataNewUserVerify(String signature, JsonObject payloadJO, byte[] pubkey) {

    if (pubkey == null) {
      return false;
    }
    if (signature == null || signature.length() == 0) {
      return false;
    }

    Long user_nid = Conversions.getAsLongFromJSON(payloadJO, "user_nid");
    if (user_nid == null) {
      return false;
    }

    // If user_nid already has an account, the supplied key must be that account's key, so a
    // new-key request cannot be made for an existing account with a different key.
    Account account = Account.getAccount(user_nid);
    if (account != null) {
      if (account.pubKeysMatch(pubkey) == false) {
        CDEBUG.printf(CDEBUG.RED, "new user has an acct already and pubkey doesn't match!");
        return false;
      }
    }

    AnneCrypto ac = AnneCrypto.getInstance();

    byte[] sigBytes = Conversions.hexToBytes(signature);
    String jsonstring = JSON.toJsonString(payloadJO);
    byte[] msgBytes = Convert.toBytes(jsonstring);
    // The signer must have signed exactly this serialisation of the payload, including fields such
    // as zzzzzz_newpubkey, or the check fails.
    Boolean bGOOD = ac.verify(sigBytes, msgBytes, pubkey, true);

    return bGOOD;
  }

  /**
   * Verifies a request from a known user. user_nid in the payload must name an existing account
   * with a public key, and the signature is checked against that key over the JSON.toJsonString
   * text of the payload. Unlike altDataNewUserVerify, an empty signature string is not rejected up
   * front and goes on to hex decoding and verification.
   */
  public static Boolean altDataVerifyReq(String signature, JsonObject payloadJO) {

    if (signature == null) {
      return false;
    }

    Long user_nid = Conversions.getAsLongFromJSON(payloadJO, "user_nid");
    if (user_nid == null) {
      return false;
    }

    Account account = Account.getAccount(user_nid);
    if (account == null) {
      return false;
    }

    AnneCrypto ac = AnneCrypto.getInstance();

    byte[] pubkey = account.getPublicKey();
    if (pubkey == null) {
      return false;
    }

    byte[] sigBytes = Conversions.hexToBytes(signature);
    String jsonstring = JSON.toJsonString(payloadJO);
    byte[] msgBytes = Convert.toBytes(jsonstring);
    Boolean bGOOD = ac.verify(sigBytes, msgBytes, pubkey, true);
    // On failure the user nid and the on-chain key are written to the alt data log, so a failed
    // check can be compared with the key it was checked against.
    if (!bGOOD) {
      String pkst = Convert.toHexString(pubkey);
      NetworkParametersAnneBase.getInstance().altdataLog("user_nid:" + user_nid + " pkst:" + pkst);
    }

    return bGOOD;
  }

  /**
   * Signs the JSON.toJsonString text of payloadJO with the given seed and returns the signature as
   * hex. altDataVerifyResp checks such a signature against the key of the payload's sender_nid.
   */
  public static String altDataSignResp(JsonObject payloadJO, String seed) {
    String jsonstring = JSON.toJsonString(payloadJO);
    byte[] msgBytes = Convert.toBytes(jsonstring);
    AnneCrypto bc = AnneCrypto.getInstance();
    byte[] sig = bc.sign(msgBytes, seed);
    String sigHex = Convert.toHexString(sig);
    return sigHex;
  }

  /**
   * Flattens top-level primitive values into Arrays.toString form, ordered by case-insensitive
   * key. For {"b":"2","A":1,"c":{}} the keys sort to A, b, c; c is skipped as an object, and the
   * result is "[1, 2]". Nested objects, arrays and JSON nulls are left out, and an object with no
   * primitive values gives "[]".
   */
  public static String convertJsonToString(JsonObject jo) {

    List<String> keys = new ArrayList<String>();
    jo.keySet().forEach(keys::add);

    // Sorting the keys in case-insensitive order
    Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);

    // The first pass only counts primitives, so the values array can be sized exactly before the
    // second pass fills it in the same sorted order.
    int vals = 0;
    for (int i = 0; i < keys.size(); i++) {
      JsonElement element = jo.get(keys.get(i));

      if (element.isJsonPrimitive()) {
        vals++;
      } else if (element.isJsonObject()) {
      }
    }

    int v = 0;
    String[] values = new String[vals];
    for (int i = 0; i < keys.size(); i++) {
      JsonElement element = jo.get(keys.get(i));

      if (element.isJsonPrimitive()) {
        values[v] = element.getAsString();
        v++;
      } else if (element.isJsonObject()) {
      }
    }

    String ob = Arrays.toString(values);

    return ob;
  }

  /**
   * Checks a signed response whose signer is the payload's sender_nid, which must already have an
   * on-chain account. There is no fallback to a key carried in the payload, so a sender without an
   * account gets false.
   */
  public static Boolean altDataVerifyResp(String sigHex, JsonObject payloadJO) {

    Long user_nid = Conversions.getAsLongFromJSON(payloadJO, "sender_nid");
    if (user_nid == null) {
      return false;
    }

    Account account = Account.getAccount(user_nid);
    if (account == null) {
      System.out.println("we need the pubkey for this since it isn't onchain.");
      return false;
    }

    AnneCrypto ac = AnneCrypto.getInstance();

    byte[] pubkey = account.getPublicKey();

    String jsonstring = JSON.toJsonString(payloadJO);
    byte[] msgBytes = Convert.toBytes(jsonstring);
    byte[] sigBytes2 = Conversions.hexToBytes(sigHex);
    Boolean bGOOD = ac.verify(sigBytes2, msgBytes, pubkey, true);
    return bGOOD;
  }

  /**
   * Checks the signature over the caller's jsonstring exactly as given, with no re-serialisation,
   * so whitespace and key order must match what was signed. A null user_nid or an unknown account
   * gives false.
   */
  public static Boolean altDataPayloadJSVerify(Long user_nid, String sigHex, String jsonstring) {
    if (user_nid == null) {
      return false;
    }

    Account account = Account.getAccount(user_nid);
    if (account == null) {
      return false;
    }

    AnneCrypto ac = AnneCrypto.getInstance();
    byte[] pubkey = account.getPublicKey();
    byte[] msgBytes = Convert.toBytes(jsonstring);
    byte[] sigBytes2 = Conversions.hexToBytes(sigHex);
    Boolean bGOOD = ac.verify(sigBytes2, msgBytes, pubkey, true);

    return bGOOD;
  }


  /**
   * Verifies an alt data request and runs its configured handler in a background thread.
   *
   * @return false if the request is rejected, true once the handler thread is started
   */
  public static Boolean handleAltDataRequest(Long targetNodeNid, Boolean bPROPAGATE_RESULT, String adtype, String adsubtype, JsonObject adpayload, String adpayloadsig, JsonArray route) {

    // The checks before the thread starts run in order: adid present, signature present, then
    // either the new-user key path or the on-chain account path. Any failure returns false, and no
    // handler runs.
    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

    CDEBUG.printf3(CDEBUG.CYAN, "handleAltDataRequest", CDEBUG.YELLOW, adtype, CDEBUG.ORANGE, adsubtype);

    npab.altdataLog("(handleAltDataRequest) (request inbound) adtype:" + adtype + " adsubtype:" + adsubtype);

    // adid identifies the request across hops and later tells peers which responses they already
    // hold, so a payload without it is refused.
    if (adpayload.get("adid") == null) {
      CDEBUG.printf2(CDEBUG.CYAN, "handleAltDataRequest", CDEBUG.RED, "adid is missing");
      npab.altdataLog("adid is missing");
      return false;
    }

    // user_nidlongstr keeps the nid as text for route keys and comparisons, while user_nid is the
    // signed long passed to the discovery lookup. Both stay null when the payload has no user_nid.
    String user_nidlongstr = (adpayload.get("user_nid") != null) ? JSON.getAsString(adpayload.get("user_nid")) : null;

    Long user_nid = (user_nidlongstr != null) ? Conversions.getSignedLong(user_nidlongstr) : null;

    // the payload becomes the handler's parameters, so its signature is checked whatever zreq_sig says
    if (adpayloadsig == null) {
      return false;
    }
    String zzzzzz_newpubkey = null;

    // A zzzzzz_newpubkey longer than 10 characters selects the new-user path; a shorter or absent
    // value falls through to the on-chain check.
    if (adpayload.get("zzzzzz_newpubkey") != null && JSON.getAsString(adpayload.get("zzzzzz_newpubkey")).length() > 10) {
      // new user: the supplied pubkey must produce the reported user_nid
      if (user_nidlongstr == null || user_nidlongstr.equals("") || user_nidlongstr.equals("0")) {
        npab.altdataLog("(handleAltDataRequest) save time, user_nidlongstr not set, can't verify");
        CDEBUG.printf2(CDEBUG.CYAN, "handleAltDataRequest", CDEBUG.RED, "save time, user_nidlongstr not set, can't verify");

        return false;
      }

      // The nid derived from the supplied key by Account.getId is turned back into an unsigned
      // string and must equal the reported user_nid text exactly, so a key cannot sign for a
      // different nid.
      zzzzzz_newpubkey = JSON.getAsString(adpayload.get("zzzzzz_newpubkey"));
      byte[] newpubkey = Conversions.hexToBytes(zzzzzz_newpubkey);
      Long user_nid_signed = Account.getId(newpubkey);
      String unlongstr = Conversions.getUnsignedString(user_nid_signed);
      if (!unlongstr.equals(user_nidlongstr)) {
        npab.altdataLog("(handleAltDataRequest) new user pubkey " + zzzzzz_newpubkey + " produces " + unlongstr + " vs reported: " + user_nidlongstr);
        CDEBUG.printf2(CDEBUG.CYAN, "handleAltDataRequest", CDEBUG.RED, "new user pubkey " + zzzzzz_newpubkey + " produces " + unlongstr + " vs reported:" + user_nidlongstr);
        return false;
      }
      Boolean valid = altDataNewUserVerify(adpayloadsig, adpayload, newpubkey);
      if (!valid) {
        npab.altdataLog("(handleAltDataRequest) payload sig did not verify");
        CDEBUG.printf2(CDEBUG.CYAN, "handleAltDataRequest", CDEBUG.RED, "payload sig did not verify.");
        return false;
      }

    } else {

      // Existing users need an on-chain account with a key; altDataVerifyReq returns false
      // otherwise.
      Boolean valid = altDataVerifyReq(adpayloadsig, adpayload);
      if (!valid) {
        npab.altdataLog("(handleAltDataRequest) payload sig did not verify");
        CDEBUG.printf2(CDEBUG.CYAN, "handleAltDataRequest", CDEBUG.RED, "payload sig did not verify.");
        return false;
      }
    }


    String adid = JSON.getAsString(adpayload.get("adid"));

    // Both flags come from the signed payload. zzret_sig asks for a return signature over the
    // results, and zzzzz_encrypt_return allows encryption when the handler names an
    // encrypt_back_to_nid.
    Boolean zzret_sig = JSON.getAsBoolean(adpayload.get("zzret_sig"));

    Boolean zzzzz_encrypt_return = JSON.getAsBoolean(adpayload.get("zzzzz_encrypt_return"));

    PropertyService propertyService = ANNE.getPropertyService();

    // handler configured for this adtype/adsubtype
    String bashvalue = propertyService.getPropertyStringRaw("AD." + adtype + "." + adsubtype);
    // The key is "AD." + adtype + "." + adsubtype, e.g. ANNODE_SERVICES and DSCVRY read
    // AD.ANNODE_SERVICES.DSCVRY. When that property is absent, the request is refused before any
    // thread starts.
    if (bashvalue == null) {
      // this annode does not support it
      npab.altdataLog("(handleAltDataRequest) no bash config for AD." + adtype + "." + adsubtype);
      return false;
      
    }

    // The handler parameters are built from the payload on the calling thread, before the worker
    // thread starts.
    String[] params = BashInvoker.convertJsonObjectToStringArray(adpayload);

    // We want do the shell work in seperate thread.  If it hangs it stays hung.
    new Thread(() ->
    {
      // Everything below runs after handleAltDataRequest has already returned true, so failures
      // here only appear in logs and printed messages, never in the caller's result.
      JsonObject bashResults=null;



      // Discovery is answered in-process instead of by BashInvoker when adtype is ANNODE_SERVICES,
      // adsubtype is DSCVRY and the configured value is anything but the string "false". With
      // "false", the value goes to BashInvoker.exec like any other handler.
      if (adtype.equals("ANNODE_SERVICES")&&adsubtype.equals("DSCVRY")&& !bashvalue.equals("false")) {

        npab.otherLog("processing ANNODE_SERVICES.DSCVRY request");

        // Discovery needs the requesting user, discovery_nid and zzzzret_target_node_nid. A
        // missing one ends the thread with a printed message and no reply.
        if (user_nidlongstr==null) {
          System.out.println("anne user nid must be set in this pattern");
          return;
        }

        if (adpayload.get("discovery_nid")==null) {
          System.out.println("DISCVRY service requires discovery_nid");
          return;
        }
        Long nid_to_discover=null;
        Long requesting_annode_nid=null;

        String nidlongstr_to_discover = adpayload.get("discovery_nid").getAsString();
        String requesting_annode = (adpayload.get("zzzzret_target_node_nid") != null) ? adpayload.get("zzzzret_target_node_nid").getAsString() : null;

        if (requesting_annode==null||nidlongstr_to_discover==null) {
          System.out.println("DISCVRY service requireds zzzzret_target_node_nid");
          return;
        }

        requesting_annode_nid = Conversions.getSignedLong(requesting_annode);
        nid_to_discover = Conversions.getSignedLong(nidlongstr_to_discover);

        // After the local lookup, this node adds itself to the route and forwards the same payload
        // and signature to all alt data peers, then ends. The response path below is not taken for
        // discovery.
        bashResults = npab.hasDiscoveryNid(adid, nid_to_discover, user_nid, requesting_annode_nid);
        addSelfToRoute(route);
        sendReqToAllPeers(adtype, adsubtype, adpayload, adpayloadsig, adid, route);
        return;

      } else {

        // default: run the configured shell handler with the payload as params
        bashResults = BashInvoker.exec(bashvalue, params);
      }

      // A null handler result ends the thread with nothing published or sent.
      if (bashResults != null) {

        BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
        int annodemode = bpi.getANNODEMODE();

        // adid and network are stamped onto the results, so every message built from them, whole
        // or sharded, carries both.
        bashResults.addProperty("adid", adid);
        bashResults.addProperty("network", Peers.selfPeer.getNetwork());
        // Shard size counts entries of the results array, not bytes. 140 entries or fewer go as
        // one message; 141 go as shards of 140 and 1.
        final int CHUNK_SIZE = 140;

        // Called on selfPeer with this adid; its return value is not used here.
        Peers.selfPeer.hasAltData_responseADID(adid);

        String retsig = null;
        if (bashResults.get("results") != null) {

          JsonArray resultsArray = JSON.getAsJsonArray(bashResults.get("results"));

          int totalResults = resultsArray.size();

          // The handler may name a return target node; an empty string is treated the same as no
          // target.
          String return_target_node_longnid = null;
          if (bashResults.get("ret_target_node_nid") != null) {
            return_target_node_longnid = JSON.getAsString(bashResults.get("ret_target_node_nid"));
            if (return_target_node_longnid.length() == 0) {
              return_target_node_longnid = null;
            }
          }

          Long encrypt_back_to_nid = null;
          // Encryption happens only when the signed payload asked for it and the handler supplied
          // encrypt_back_to_nid.
          if (zzzzz_encrypt_return && bashResults.get("encrypt_back_to_nid") != null) {
            encrypt_back_to_nid = Conversions.getSignedLong(JSON.getAsString(bashResults.get("encrypt_back_to_nid")));
          }

          // Send in one piece when the results fit in a single chunk
          if (totalResults <= CHUNK_SIZE) {
            // check to see if it needs to be encrypted for return.

            if (encrypt_back_to_nid != null) {
              // The recipient key is the account's on-chain key. For a sign-up with no account
              // yet, it is the zzzzzz_newpubkey from the payload. If neither is available, the
              // thread ends without replying.
              Account toacct = Account.getAccount(encrypt_back_to_nid);

              byte[] pubKeyBytes;
              if (toacct == null) { // in case of new acct signup
                if (adpayload.get("zzzzzz_newpubkey") == null ||
                    JSON.getAsString(adpayload.get("zzzzzz_newpubkey")).length() <= 10) {
                  System.out.println("Problem w/ missing acct, and pubkey provided.");
                  return;
                }
                String pkb = JSON.getAsString(adpayload.get("zzzzzz_newpubkey"));
                pubKeyBytes = Conversions.hexToBytes(pkb);
              } else {
                pubKeyBytes = toacct.getPublicKey();
              }

              // On success the results are replaced by an envelope holding the hex data and nonce,
              // the recipient key and this node's nid. On failure they are replaced by an error
              // object, so plain results are not sent once encryption was chosen.
              EncryptedMessage em = NetworkParametersAnneBase.getInstance().encryptJSONObjForNid(Convert.toUnsignedLong(targetNodeNid), bashResults, pubKeyBytes);
              if (em != null) {
                JsonObject eJO = new JsonObject();
                eJO.addProperty("data_string", Convert.toHexString(em.getData()));
                eJO.addProperty("nonce_string", Convert.toHexString(em.getNonce()));
                eJO.addProperty("for_pubkey", Convert.toHexString(pubKeyBytes));
                eJO.addProperty("encrypted_by_nid", Convert.toUnsignedLong(targetNodeNid.longValue()));
                bashResults = eJO;
              } else {
                JsonObject eJO = new JsonObject();
                eJO.addProperty("error", "encryption error, cannot send back bashResults");
                bashResults = eJO;
              }
            }

            // The return signature is made after any encryption, so it covers exactly the object
            // that is published and sent.
            if (zzret_sig != null && zzret_sig == true) {
              retsig = NetworkParametersAnneBase.getInstance().getReturnSig(bashResults, Convert.toUnsignedLong(targetNodeNid));
            }

            // When this node is the return target, results are published to the websocket only if
            // AD_WEBSOCKET is on. With no return target they are published without checking that
            // property. When another node is the target, nothing is published here.
            if (return_target_node_longnid != null && 
              return_target_node_longnid.equals(NetworkParametersAnneBase.getInstance().getNodeAccountIdStr())) {
              if (propertyService.getBoolean(Props.AD_WEBSOCKET)) {
                AltdataWebsocket.publishAltData(adid, adtype, adsubtype, bashResults, annodemode, retsig);
              }
            } else if (return_target_node_longnid == null) {
              AltdataWebsocket.publishAltData(adid, adtype, adsubtype, bashResults, annodemode, retsig);
            }

            JsonArray finalRoute = null;
            // When this node is the return target, the thread stops after publishing. equals on
            // the node's own id string is false for a null target, so the null case continues.
            if (npab.getNodeAccountIdStr().equals(return_target_node_longnid)) {
              npab.altdataLog("(handleAltDataRequest) we are the return_target_node_longnid, the buck stops here!");
              return;
            }
            // The received route is recorded under the return target, or else under the user nid,
            // and the best stored route for that key becomes finalRoute. With neither nid, the
            // received route is reversed and used as is. finalRoute stays null when no usable
            // stored route exists.
            if (return_target_node_longnid != null) {
              addMapRoute(adtype, return_target_node_longnid, route);

              JsonArray bestRoute = getBestRoute(adtype, return_target_node_longnid);
              if (bestRoute != null && bestRoute.size() > 0) {
                finalRoute = bestRoute;
                npab.altdataLog("(handleAltDataRequest) we have a best stored route back to return target node " + return_target_node_longnid + " route:" + bestRoute.toString());
              }
            } else if (user_nidlongstr != null) {
              addMapRoute(adtype, user_nidlongstr, route);
              JsonArray bestRoute = getBestRoute(adtype, user_nidlongstr);
              if (bestRoute != null && bestRoute.size() > 0) {
                finalRoute = bestRoute;
                npab.altdataLog("(handleAltDataRequest) we have a best stored route back to " + user_nidlongstr);
              }
            } else {
              JSON.reverseJsonArray(route);
              finalRoute = route;
            }

            // With propagation, the result goes to every alt data peer and no single next hop is
            // chosen; otherwise it goes to one peer.
            if (bPROPAGATE_RESULT) {
              // hand it back to all peers
              npab.altdataLog("(handleAltDataRequest) sending back to all peers");

              sendBackRespToAllPeers(adtype, adsubtype, bashResults, retsig, adid, finalRoute);
            } else {

              // When annodeHasSeed is true for the return target, nothing is sent onward from
              // here.
              if (return_target_node_longnid != null && 
                NetworkParametersAnneBase.getInstance().annodeHasSeed(return_target_node_longnid) == true) {
                return;
              }

              // popRoute removes the last nid of finalRoute and uses it as the next hop, so the
              // array sent along is one entry shorter. E.g. ["A","B","C"] sends to C with route
              // ["A","B"].
              if (finalRoute != null && finalRoute.size() > 0) {
                Long newTargetNodeNid = popRoute(finalRoute);
                npab.altdataLog("(handleAltDataRequest) targeting nid:" + newTargetNodeNid);
                sendBackRespToPeer(newTargetNodeNid, adtype, adsubtype, bashResults, retsig, adid, finalRoute);
              } else if (return_target_node_longnid != null) { // not equal to us!
                npab.altdataLog("(handleAltDataRequest) return_target_node_longnid:" + return_target_node_longnid);
                Long ret_target_node_nid = Conversions.getSignedLong(return_target_node_longnid);
                sendBackRespToPeer(ret_target_node_nid, adtype, adsubtype, bashResults, retsig, adid, finalRoute);
              } else {
                npab.altdataLog("(handleAltDataRequest) end of the line, no further send from here");
              }
            }

          } else {
            // More results than fit in one chunk, process in chunks of CHUNK_SIZE
            npab.altdataLog("alt results:" + totalResults + " (will shard returns)");
            // Shards are numbered from 1 in the log. For 300 results, i takes 0, 140 and 280,
            // giving shards of 140, 140 and 20 entries.
            int loop = 0;
            for (int i = 0; i < totalResults; i += CHUNK_SIZE) {
              loop++;
              int end = Math.min(i + CHUNK_SIZE, totalResults);
              JsonArray chunkArray = new JsonArray();
              for (int j = i; j < end; j++) {
                chunkArray.add(resultsArray.get(j));
              }

              // Create a new JSONObject with this chunk
              JsonObject copiedObjectNewPayload = new JsonObject();
              for (String key : bashResults.keySet()) {
                if (!key.equals("results")) {
                  copiedObjectNewPayload.add(key, bashResults.get(key));
                }
              }
              copiedObjectNewPayload.add("results", chunkArray);

              // Log the chunk
              npab.altdataLog("return loop " + loop + " results:" + chunkArray.size());

              // Each shard is encrypted separately, with the same recipient key choice as the
              // single-message path.
              if (encrypt_back_to_nid != null) {
                Account toacct = Account.getAccount(encrypt_back_to_nid);

                byte[] pubKeyBytes;
                if (toacct == null) { // in case of new acct signup
                  if (adpayload.get("zzzzzz_newpubkey") == null ||
                      JSON.getAsString(adpayload.get("zzzzzz_newpubkey")).length() <= 10) {
                    System.out.println("Problem w/ missing acct, and pubkey provided.");
                    return;
                  }
                  String pkb = JSON.getAsString(adpayload.get("zzzzzz_newpubkey"));
                  pubKeyBytes = Conversions.hexToBytes(pkb);
                } else {
                  pubKeyBytes = toacct.getPublicKey();
                }

                EncryptedMessage em = NetworkParametersAnneBase.getInstance().encryptJSONObjForNid(Convert.toUnsignedLong(targetNodeNid), copiedObjectNewPayload, pubKeyBytes);
                if (em != null) {
                  JsonObject eJO = new JsonObject();
                  eJO.addProperty("data_string", Convert.toHexString(em.getData()));
                  eJO.addProperty("nonce_string", Convert.toHexString(em.getNonce()));
                  eJO.addProperty("for_pubkey", Convert.toHexString(pubKeyBytes));
                  eJO.addProperty("encrypted_by_nid", Convert.toUnsignedLong(targetNodeNid.longValue()));
                  copiedObjectNewPayload = eJO;
                } else {
                  JsonObject eJO = new JsonObject();
                  eJO.addProperty("error", "encryption error, cannot send back shard");
                  copiedObjectNewPayload = eJO;
                }

              }

              // Each shard gets its own return signature over its final form. Shards are published
              // to the websocket only when AD_WEBSOCKET is on, whatever the return target.
              if (zzret_sig != null && zzret_sig == true) {
                retsig = NetworkParametersAnneBase.getInstance().getReturnSig(copiedObjectNewPayload, Convert.toUnsignedLong(targetNodeNid));
                if (propertyService.getBoolean(Props.AD_WEBSOCKET)) {
                  AltdataWebsocket.publishAltData(adid, adtype, adsubtype, copiedObjectNewPayload, annodemode, retsig);
                }
              } else { // retsig is null
                if (propertyService.getBoolean(Props.AD_WEBSOCKET)) {
                  AltdataWebsocket.publishAltData(adid, adtype, adsubtype, copiedObjectNewPayload, annodemode, null);
                }
              }

              JsonArray finalRoute = null;
              // chunkRoute is a fresh deep copy for every shard, so recording, reversal or popping
              // in one shard does not reach the route the next shard starts from.
              JsonArray chunkRoute = route.deepCopy();
              // Same route choice as the single-message path, but the recording, reversal and
              // popping all act on chunkRoute.
              if (return_target_node_longnid != null) {
                if (chunkRoute.size() > 0) {
                  addMapRoute(adtype, return_target_node_longnid, chunkRoute);
                }
                JsonArray bestRoute = getBestRoute(adtype, return_target_node_longnid);
                if (bestRoute != null && bestRoute.size() > 0) {
                  finalRoute = bestRoute;
                  npab.altdataLog("(handleAltDataRequest) we have a best stored route back to return target node " + return_target_node_longnid + " route:" + bestRoute.toString());
                }
              } else if (user_nidlongstr != null) {
                addMapRoute(adtype, user_nidlongstr, chunkRoute);
                JsonArray bestRoute = getBestRoute(adtype, user_nidlongstr);
                if (bestRoute != null && bestRoute.size() > 0) {
                  finalRoute = bestRoute;
                }
              } else {
                JSON.reverseJsonArray(chunkRoute);
                finalRoute = chunkRoute;
              }
              // Unlike the single-message path, propagating to all peers does not rule out the
              // direct send below, so one shard can go both ways.
              if (bPROPAGATE_RESULT) {
                // hand it back to all peers
                sendBackRespToAllPeers(adtype, adsubtype, copiedObjectNewPayload, retsig, adid, finalRoute);
              }

              // The direct send happens when there is no return target or annodeHasSeed is false
              // for it. The next hop is popped from chunkRoute, while finalRoute is what travels
              // with the shard.
              if (return_target_node_longnid == null ||
                NetworkParametersAnneBase.getInstance().annodeHasSeed(return_target_node_longnid) == false) {

                if (chunkRoute.size() > 0) {
                  Long newTargetNodeNid = popRoute(chunkRoute);
                  if (newTargetNodeNid != null) {
                    System.out.println("where is new target????");
                    sendBackRespToPeer(newTargetNodeNid, adtype, adsubtype, copiedObjectNewPayload, retsig, adid, finalRoute);
                  }
                } else if (return_target_node_longnid != null && return_target_node_longnid != "") {
                  npab.altdataLog("(handleAltDataRequest) return_target_node_longnid:" + return_target_node_longnid);
                  Long ret_target_node_nid = Conversions.getSignedLong(return_target_node_longnid);
                  if (ret_target_node_nid != null) {
                    if (ret_target_node_nid.equals(npab.getNodeAccountId())) {
                    }
                    sendBackRespToPeer(ret_target_node_nid, adtype, adsubtype, copiedObjectNewPayload, retsig, adid, finalRoute);
                  }
                }
                // Each shard reaching this branch is followed by a 1200 ms wait, so 3 shards add
                // about 3.6 seconds. An interrupt is logged and the loop carries on.
                try {
                  Thread.sleep(1200);
                } catch (InterruptedException e) {
                  npab.altdataLog("Thread was interrupted: " + e.getMessage());
                }
              }
            }
          }

        } else {
          // no results, but may still have a signature

          if (zzret_sig != null && zzret_sig == true) {
            // With no results array, the object is only published to the websocket, signed when
            // zzret_sig is set and without checking AD_WEBSOCKET. Nothing is sent to peers.
            retsig = NetworkParametersAnneBase.getInstance().getReturnSig(bashResults, Convert.toUnsignedLong(targetNodeNid));
            AltdataWebsocket.publishAltData(adid, adtype, adsubtype, bashResults, annodemode, retsig);
          } else {
            AltdataWebsocket.publishAltData(adid, adtype, adsubtype, bashResults, annodemode, null);
          }
        }
      }
    }).start();

    // true means only that the checks passed and the worker thread was started.
    return true;
  }

  // A route is a stack of nids: from route.size-1 back to zero leads back to the origin.
  public static Long peelRoute(JsonArray route) {
    // Removes and returns the first nid of the route, converted from its string form, or null for
    // an empty route. popRoute does the same from the other end.
    if (route.size() == 0) {
      return null;
    }
    Long newTargetNodeNid = Conversions.getSignedLong(route.get(0).getAsString());
    route.remove(0);
    return newTargetNodeNid;
  }

  /**
   * Removes and returns the last nid, e.g. ["1","2","3"] returns the signed long for "3" and
   * leaves ["1","2"]. An empty route gives null.
   */
  public static Long popRoute(JsonArray route) {
    if (route.size() == 0) {
      return null;
    }
    Long newTargetNodeNid = Conversions.getSignedLong(route.get(route.size() - 1).getAsString());
    route.remove(route.size() - 1);
    return newTargetNodeNid;
  }

  /**
   * Sends a request to one peer only if it is connected, flagged as an alt data helper and has not
   * already seen this request adid. This node is appended to the route before sending, so the
   * route records this hop.
   */
  public static void sendReqToPeer(Long targetNodeNid, String adtype, String adsubtype, JsonObject payload, String adpayloadsig, String adid, JsonArray routeJA) {
    Peer peer = Peers.getPeerByNid(targetNodeNid);
    if (peer == null) {
      return;
    }

    PeerImpl pi = (PeerImpl) peer;
    if (!pi.isAltDataHelper()) {
      return;
    }

    if (pi.hasAltData_requestADID(adid)) {
      return;
    }
    addSelfToRoute(routeJA);

    JsonObject request = new JsonObject();
    request.addProperty("requestType", "propagateAltData");
    request.addProperty("adtype", adtype);
    request.addProperty("adsubtype", adsubtype);
    request.add("route", routeJA);
    if (adpayloadsig != null) {
      request.addProperty("adpayloadsig", adpayloadsig);
    }
    request.add("adpayload", payload);

    request.addProperty("direction", "request");
    request.add("route", routeJA);
    request.addProperty("adid", adid);
    request.addProperty("network", Peers.selfPeer.getNetwork());

    BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
    int annodemode = bpi.getANNODEMODE();

    // The reply is not the result of the request; it only tells optimizeAD how the peer took it.
    JsonObject jo = peer.send(JSON.prepareRequest(request, annodemode, ANNE.getPropertyService().getInt(Props.P2P_PORT)));

    if (jo != null) {
      optimizeAD(jo, "sendReqToPeer", "req", pi, adid, adtype, adsubtype);
    }

  }

  /**
   * Sends a response to one peer, skipping and logging peers that are not connected, have alt data
   * help off or already hold this adid's response. The route is passed on as given; this node is
   * not appended.
   */
  public static void sendBackRespToPeer(Long targetNodeNid, String adtype, String adsubtype, JsonObject payload, String adpayloadsig, String adid, JsonArray routeJA) {

    Peer peer = Peers.getPeerByNid(targetNodeNid);

    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    if (peer == null) {
      npab.altdataLog("(sendBackRespToPeer) adid:" + adid + " no peer found with that targetNodeNid " + targetNodeNid);
      return;
    }

    PeerImpl pi = (PeerImpl) peer;
    if (!pi.isAltDataHelper()) {
      npab.altdataLog("(sendBackRespToPeer) adid:" + adid + " oops!  Peer " + targetNodeNid + " has dataHelper turned off.");
      return;
    }
    if (pi.hasAltData_responseADID(adid)) {
      npab.altdataLog("(sendBackRespToPeer) adid:" + adid + " Peer " + targetNodeNid + " already has this response adid.");
      return;
    }

    JsonObject request = new JsonObject();
    request.addProperty("requestType", "propagateAltData");
    request.addProperty("adtype", adtype);
    request.addProperty("adsubtype", adsubtype);
    request.addProperty("adpayloadsig", adpayloadsig);
    request.addProperty("adid", adid);
    request.add("route", routeJA);
    request.add("adpayload", payload);

    request.addProperty("direction", "response");
    request.add("route", routeJA);

    BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
    int annodemode = bpi.getANNODEMODE();

    JsonObject jo = peer.send(JSON.prepareRequest(request, annodemode, ANNE.getPropertyService().getInt(Props.P2P_PORT)));

    npab.altdataLog("(sendBackRespToPeer) adid:" + adid + " peer:" + peer.getFrenlyOr() + " adtype:" + adtype + " adsubtype:" + adsubtype);

    if (jo != null) {
      optimizeAD(jo, "sendBackRespToPeer", "resp", pi, adid, adtype, adsubtype);
    } else {
      npab.altdataLog("(sendBackRespToPeer) adid:" + adid + " peer:" + peer.getFrenlyOr() + " null return. (?)");
    }
  }

  /**
   * Reads a peer's reply to a propagateAltData send and updates that peer. Only the first matching
   * key counts, checked as altdata_on, altdata_wl, soft_error, then success. A reply with
   * altdata_on 1 and a soft_error therefore records nothing, since the first branch matches and
   * does nothing for non-zero.
   */
  public static void optimizeAD(JsonObject jo, String functlbl, String pre, PeerImpl pi, String adid, String adtype, String adsubtype) {

    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    if (jo != null) {
      if (jo.get("altdata_on") != null) {
        int val = JSON.getAsInt(jo.get("altdata_on"));
        if (val == 0) {
          npab.altdataLog("(" + functlbl + ") adid:" + adid + " " + pi.getFrenlyOr() + " has altdata off.  Mark.  Don't send again.");
          // Passes false to setAltDataHelper; sendReqToPeer and sendBackRespToPeer check
          // isAltDataHelper before sending.
          pi.setAltDataHelper(false, true);
        }
      } else if (jo.get("altdata_wl") != null) {
        String strlist = JSON.getAsString(jo.get("altdata_wl"));
        npab.altdataLog("(" + functlbl + ") adid:" + adid + " " + pi.getFrenlyOr() + " send us back a whitelist: " + strlist);
        pi.setAltDataWhitelisted(strlist, true);
      } else if (jo.get("soft_error") != null) {
        String softerror = JSON.getAsString(jo.get("soft_error"));
        CDEBUG.printf2(CDEBUG.CYAN, "soft error", CDEBUG.RED, softerror);

        if (jo.get("handler_code") != null) {
          String hc = JSON.getAsString(jo.get("handler_code"));
          npab.altdataLog("(" + functlbl + ") adid:" + adid + " " + pi.getFrenlyOr() + " optimizer: " + hc);
          // Only the TOO_SLOW_JOE handler code is acted on. The mark is keyed by adtype and
          // direction, e.g. adtype X on a response gives "X::resp".
          if (hc.equals("TOO_SLOW_JOE")) {
            pi.altDataTooSlow(adtype + "::" + pre); // pre just means req/resp
          }
        }

      } else {
        npab.altdataLog("(" + functlbl + ") adid:" + adid + " peer " + pi.getFrenlyOr() + " accepted");
        // Any reply without those keys counts as acceptance and is recorded under the same
        // adtype::req or adtype::resp key.
        pi.altDataOk(adtype + "::" + pre);
      }
    }
  }

  /**
   * Appends this node's nid string to the passed array unless it is already the last entry, so
   * repeated calls on one hop add it once. Only the last entry is checked: ["C","B"] with self C
   * becomes ["C","B","C"], while ["A","C"] stays unchanged.
   */
  public static void addSelfToRoute(JsonArray route) {
    // we add our OWN nid to the route unless it is already the last entry.
    String annodelongstr = NetworkParametersAnneBase.getInstance().getNodeAccountIdStr();
    if (route.size() > 0) {
      if (route.get(route.size() - 1).getAsString().equals(annodelongstr)) {
        // already there
      } else {
        route.add(annodelongstr);
      }
    } else {
      // first entry.
      route.add(annodelongstr);
    }
  }

  /**
   * Builds one request object, with this node appended to the route once, and sends it to each alt
   * data peer that has not already seen the request adid. Unlike sendReqToPeer, it sets no
   * direction field. An empty peer list is logged, and nothing is sent.
   */
  public static void sendReqToAllPeers(String adtype, String adsubtype, JsonObject payload, String adpayloadsig, String adid, JsonArray routeJA) {

    JsonObject request = new JsonObject();
    request.addProperty("requestType", "propagateAltData");
    request.addProperty("adtype", adtype);
    request.addProperty("adsubtype", adsubtype);
    request.addProperty("adid", adid);
    request.addProperty("network", Peers.selfPeer.getNetwork());

    addSelfToRoute(routeJA);

    request.add("route", routeJA);
    if (adpayloadsig != null) {
      request.addProperty("adpayloadsig", adpayloadsig);
    }
    request.add("adpayload", payload);

    BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
    int annodemode = bpi.getANNODEMODE();

    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

    List<Peer> peers = Peers.getAltDataPeers();

    if (peers.size() == 0) {
      npab.altdataLog("(sendReqToAllPeers) adid:" + adid + " YOU HAVE NO VALID PEERS TO SEND TO!!!! adtype:" + adtype + " adsubtype:" + adsubtype);

    }

    for (Peer peer : peers) {
      npab.altdataLog("(sendReqToAllPeers) adid:" + adid + " peer:" + peer.getFrenlyOr() + " adtype:" + adtype + " adsubtype:" + adsubtype);
      // the algo result is only logged, the peer is still sent to
      if (!peer.runtimeAltDataAlgo_req(adtype)) {
        npab.altdataLog("(sendReqToAllPeers) adid:" + adid + " TESTING algo says don't bother " + peer.getFrenlyOr() + ", skip");
      }
      PeerImpl pi = (PeerImpl) peer;
      // Only peers that already hold this request adid are skipped.
      if (pi.hasAltData_requestADID(adid)) {
        continue;
      }

      JsonObject jo = peer.send(JSON.prepareRequest(request, annodemode, ANNE.getPropertyService().getInt(Props.P2P_PORT)));

      if (jo != null) {
        optimizeAD(jo, "sendReqToAllPeers", "req", pi, adid, adtype, adsubtype);
      }

    }

  }

  // iterate everyone we are connected to and send the altdata back
  public static void sendBackRespToAllPeers(String adtype, String adsubtype, JsonObject payload, String adpayloadsig, String adid, JsonArray routeJA) {

    // Builds one response object and sends it to each alt data peer that does not already hold
    // this adid's response. The route is sent as given, without appending this node.
    JsonObject responseback = new JsonObject();
    responseback.addProperty("requestType", "propagateAltData");
    responseback.addProperty("adtype", adtype);
    responseback.addProperty("adsubtype", adsubtype);
    responseback.add("route", routeJA);
    responseback.add("adpayload", payload);
    responseback.addProperty("adpayloadsig", adpayloadsig);
    responseback.addProperty("direction", "response");
    responseback.addProperty("adid", adid);
    responseback.addProperty("network", Peers.selfPeer.getNetwork());

    // If the payload names a sender_nid that is a connected peer, hasAltData_responseADID is
    // called on it with this adid before the loop; its return value is not used.
    if (payload.get("sender_nid") != null) {
      String sendernidlongstr = JSON.getAsString(payload.get("sender_nid"));
      if (sendernidlongstr != null) {
        Long sender_nid = Conversions.getSignedLong(sendernidlongstr);
        Peer sender_peer = Peers.getPeerByNid(sender_nid);
        if (sender_peer != null) {
          PeerImpl pi = (PeerImpl) sender_peer;
          pi.hasAltData_responseADID(adid);
        }
      }
    }

    BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
    int annodemode = bpi.getANNODEMODE();

    List<Peer> peers = Peers.getAltDataPeers();

    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    for (Peer peer : peers) {

      if (!peer.runtimeAltDataAlgo_resp(adtype)) {
        // not enforced, only logged
        npab.altdataLog("(sendBackRespToAllPeers) test algo says dont bother " + peer.getFrenlyOr() + ", skip  (not enforced yet).");
      }

      PeerImpl pi = (PeerImpl) peer;

      if (pi.hasAltData_responseADID(adid)) {
        npab.altdataLog("(sendBackRespToAllPeers) adid:" + adid + " peer has this adid response.");

        continue;
      }

      npab.altdataLog("(sendBackRespToAllPeers) adid:" + adid + " peer:" + peer.getFrenlyOr() + " adtype:" + adtype + " adsubtype:" + adsubtype);
      JsonObject jo = peer.send(JSON.prepareRequest(responseback, annodemode, ANNE.getPropertyService().getInt(Props.P2P_PORT)));
      if (jo != null) {
        optimizeAD(jo, "sendBackRespToAllPeers", "resp", pi, adid, adtype, adsubtype);
      }

    }

  }

}
