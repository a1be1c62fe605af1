/*
 * Builds the Gson JSON replies that the node's API handlers send back, turning database records,
 * chain transactions and account state into flat objects of strings and numbers. Every method is
 * static and builds a fresh JsonObject, except appendRelonObjs and appendNotifications, which add
 * keys to an object the caller already owns. Most replies share an envelope of status ("good" or
 * "bad"), result (an object, an array or an empty string) and results (a count), and several also
 * add the current block height. Long ids go out as unsigned decimal strings through
 * Convert.toUnsignedLong, and optional ids that are null or zero are mostly left out.
 */
package anne.utils;

import static anne.db.tables.Narr.NARR;

import anne.ANNE;
import anne.db.tables.records.AchatMsgRecord;
import anne.db.tables.records.AchatOverviewRecord;
import anne.db.tables.records.AnneidRecord;
import anne.db.tables.records.AplexRecord;
import anne.db.tables.records.BelineRecord;
import anne.db.tables.records.Collab2Record;
import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.LnotsRecord;
import anne.db.tables.records.NaplexRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsAwarenessRecord;
import anne.db.tables.records.RelonsPaymentRecord;
import anne.db.tables.records.RelonsRecord;
import anne.db.tables.records.TransactionRecord;
import anne.net.NetworkParametersAnneBase;
import anne.props.Props;

import brs.Account;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state besides the logger, and every method is static, so callers use it without
 * creating an instance.
 */
public class JsonHelper {

    /**
     * Used only by the two AChat builders: at info level for an empty session list and at trace
     * level for message replies.
     */
    private static final Logger logger = LoggerFactory.getLogger(JsonHelper.class);

    /**
     * Builds the failure envelope: status "bad" and a result array holding one object whose reason
     * is msg. Here the reason sits inside an array, while the AChat builders put reason at the top
     * level, so clients must read result[0].reason for this reply. A null msg is stored as JSON
     * null by addProperty.
     */
    public static JsonElement makeFailResponse(String msg) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();

        JsonObject jObj = new JsonObject();
        jObj.addProperty("reason", msg);
        jsonArr.add(jObj);
        jsonResp.add("status", new JsonPrimitive("bad"));
        jsonResp.add("result", jsonArr);

        return jsonResp;
    }

    /**
     * Smallest success envelope, carrying only status "good" with no result or results keys, so
     * clients cannot count on either being present.
     */
    public static JsonElement makeSuccessResponse() {
        JsonObject jsonResp = new JsonObject();
        jsonResp.add("status", new JsonPrimitive("good"));
        return jsonResp;
    }
    /**
     * Same as the bare success reply plus a top-level message; addProperty turns a null msg into
     * JSON null rather than failing.
     */
    public static JsonElement makeSuccessResponse(String msg) {
        JsonObject jsonResp = new JsonObject();
        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.addProperty("message",msg);
        return jsonResp;
    }

    /**
     * Builds the first authentication reply. Node time, public key, nid and default relon limit go
     * under result, while the network name and four feature flags from NetworkParametersAnneBase
     * sit at the top level. The flags are read at call time, so the reply reflects the node's
     * state at that moment. Null arguments become JSON null values, and results is the string "1",
     * not a number.
     */
    public static JsonElement aauthResponse(Long annode_time, String pubKey, String node_nid, Integer defaultRelonLimit) {
        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();

        jObj.addProperty("annode_time", annode_time);
        jObj.addProperty("annode_pubKey",pubKey);
        jObj.addProperty("annode_nid",node_nid);
        jObj.addProperty("annode_drl",defaultRelonLimit);

        // append the network version/protocol status
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        // The network name comes from the property service, so nodes configured for different
        // networks answer with different values here.
        jsonResp.addProperty("network", ANNE.getPropertyService().getString(Props.NETWORK_NAME));
        jsonResp.addProperty("ANNDLE_active",npab.isANNDLEactive());
        jsonResp.addProperty("ASDF_active",npab.isASDFactive());
        jsonResp.addProperty("BOUNTY_active",npab.isBOUNTYactive());
        jsonResp.addProperty("PDNS_active",npab.isPDNSactive());

        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jObj);
        jsonResp.addProperty("results","1");

        return jsonResp;
    }

    /**
     * Lists AChat sessions along with a proof id for the next request. A non-empty collection
     * yields status good and ignores error_msg. An empty or null collection yields bad with a
     * top-level reason when error_msg differs from the empty string, and otherwise good with zero
     * results. Every branch carries next_proof_id and block_height, so the client gets both even
     * on failure.
     */
    public static JsonElement processAChatSessions(Collection<AchatOverviewRecord> sessions,
                                                   int next_proof_id, String error_msg,
                                                   int height_now
    ) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();

        // The proof id goes out as a string here, while processAChatMsgs sends it as a number, so
        // clients that parse both replies must accept either type.
        jsonResp.addProperty("next_proof_id",String.valueOf(next_proof_id));
        if (sessions!=null && sessions.size()>0) {
            for (AchatOverviewRecord s : sessions) {
                JsonObject jObj = new JsonObject();
                jObj.addProperty("sesh_id", s.getSeshId());
                jObj.addProperty("sesh_name", s.getSeshName());
                jObj.addProperty("chat_permit", s.getChatPermit());
                jObj.addProperty("author_nid", Convert.toUnsignedLong(s.getAuthorNid()));
                // An optional reference id or topic nid that is null becomes an empty string, so
                // every session object has the same keys. The author and participant ids are
                // converted without a check and so must be present.
                Long txid_ref = s.getTxidRef();
                if (txid_ref!=null)
                    jObj.addProperty("txid_ref", Convert.toUnsignedLong(txid_ref));
                else
                    jObj.addProperty("txid_ref", "");
                Long nid_topic = s.getSeshTopicNid();
                if (nid_topic!=null)
                    jObj.addProperty("topic_nid", Convert.toUnsignedLong(nid_topic));
                else
                    jObj.addProperty("topic_nid", "");
                jObj.addProperty("block_start", s.getBlockStart());
                jObj.addProperty("sesh_participant_id", Convert.toUnsignedLong(s.getSeshParticipantId()));
                jsonArr.add(jObj);
            }
            jsonResp.add("result", jsonArr);
            jsonResp.add("status", new JsonPrimitive("good"));
            // results is the array size, which equals the number of sessions because no session is
            // filtered out.
            jsonResp.addProperty("results", jsonArr.size());
            jsonResp.addProperty("block_height",height_now);
       } else {
            // Only an exactly empty error_msg counts as no error; any other value selects the bad
            // branch.
            if (!"".equals(error_msg)) {
                jsonResp.addProperty("result", "");
                jsonResp.add("status", new JsonPrimitive("bad"));
                jsonResp.add("reason", new JsonPrimitive(error_msg));
                jsonResp.addProperty("results", 0);
                jsonResp.addProperty("block_height", height_now);
            } else {
                logger.info("no active ACHAT sessions");
                jsonResp.addProperty("result", "");
                jsonResp.add("status", new JsonPrimitive("good"));
                jsonResp.addProperty("results", 0);
                jsonResp.addProperty("block_height",height_now);
            }
        }
        return jsonResp;
    }

    /**
     * Returns AChat messages re-encrypted for the requester. Messages are first scanned for
     * distinct senders so that each sender's stored secret is fetched in one DBHelper.getSks call.
     * Then each message is decrypted with its sender's secret and its session id, and encrypted
     * again with the caller's ss and next_proof_id. forWho appears only in the trace log. The
     * empty-collection branches mirror processAChatSessions, but the height key here is "height"
     * rather than "block_height".
     */
    public static JsonElement processAChatMsgs(Collection<AchatMsgRecord> msgs, String ss, Long forWho,
                                               int next_proof_id, String error_msg, int height_now
    ) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();

        // next_proof_id is sent as an int
        jsonResp.addProperty("next_proof_id",next_proof_id);
        logger.trace("json return for:"+forWho+" next_proof_id:"+next_proof_id);
        if (msgs!=null && msgs.size()>0) {
            logger.trace("size of amsg array:"+msgs.size());
            // Collects each distinct sender nid once, in first-seen order; for senders A, A, B the
            // list becomes [A, B], and that list is the only input to DBHelper.getSks.
            ArrayList<Long> from_nids = new ArrayList<>();
            for (AchatMsgRecord m : msgs) {
                Long from_nid = m.getFromNid();
                if (from_nids.contains(from_nid)) {
                    continue;
                } else {
                    from_nids.add(from_nid);
                }
            }
            HashMap<Long,String> participant_sks = DBHelper.getSks(from_nids);
            for (AchatMsgRecord s : msgs) {
                JsonObject jObj = new JsonObject();
                Long from_nid = s.getFromNid();
                // A message whose sender has no stored secret is dropped without error, so results
                // counts only re-encrypted messages. With senders A, A, B and a secret only for A,
                // two messages are returned and results is 2.
                if (!participant_sks.containsKey(from_nid)) {
                    continue;
                }
                jObj.addProperty("msg_id", s.getMsgId());
                // The session id is converted once because the same unsigned string is both sent
                // to the client and passed to the decryption step below.
                String sesh_id = Convert.toUnsignedLong(s.getSeshId());
                jObj.addProperty("sesh_id", sesh_id);
                jObj.addProperty("from_nid", Convert.toUnsignedLong(from_nid));
                jObj.addProperty("to_nid", Convert.toUnsignedLong(s.getToNid()));
                jObj.addProperty("direction", s.getDirection());
                jObj.addProperty("height", s.getHeight());
                // re-encrypt the stored message for the requester
                String msg = s.getMsg();
                String ssfromnid = participant_sks.get(from_nid);
                // The two calls run in this order: the stored text is opened with the sender's
                // secret and the session id, then sealed with the requester's ss and the same
                // next_proof_id that is placed at the top of this reply.
                String rawmsg = NetworkParametersAnneBase.getInstance()
                        .decryptEphemeralSavedAChatMsg(ssfromnid, msg, sesh_id);
                String encrypted_msg = NetworkParametersAnneBase.getInstance()
                        .encryptEphemeralAChatMsgOut(ss, rawmsg, next_proof_id);
                jObj.addProperty("msg", encrypted_msg);
                jsonArr.add(jObj);
            }
            jsonResp.add("result", jsonArr);
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.addProperty("results", jsonArr.size());
            jsonResp.addProperty("height",height_now);

        } else {
            // Same rule as the session list: any error_msg other than the empty string produces
            // status bad with a top-level reason.
            if (!"".equals(error_msg)) {
                jsonResp.addProperty("result", "");
                jsonResp.add("status", new JsonPrimitive("bad"));
                jsonResp.add("reason", new JsonPrimitive(error_msg));
                jsonResp.addProperty("results", 0);
                jsonResp.addProperty("height",height_now);
            } else {
                logger.trace("no active ACHAT sessions");
                jsonResp.addProperty("result", "");
                jsonResp.add("status", new JsonPrimitive("good"));
                jsonResp.addProperty("results", 0);
                jsonResp.addProperty("height",height_now);
            }
        }
            return jsonResp;
        }


    /**
     * Summarises chain transactions as txid, sender, amount, type and subtype, with the ids and
     * the amount as unsigned decimal strings. A null or empty collection still yields status good,
     * but result becomes an empty string instead of an empty array, so clients must handle both
     * types.
     */
    public static JsonElement processChainTransactions(Collection<TransactionRecord> txs) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();

        if (txs!=null && txs.size()>0) {
            for (TransactionRecord t: txs) {
                JsonObject jObj = new JsonObject();
                jObj.addProperty("txid",Convert.toUnsignedLong(t.getId()));
                jObj.addProperty("sender_nid",Convert.toUnsignedLong(t.getSenderId()));
                // The amount also goes through the unsigned conversion, so it is sent as a string;
                // a raw value of -1 would read 18446744073709551615.
                jObj.addProperty("amount",Convert.toUnsignedLong(t.getAmount()));
                jObj.addProperty("type",t.getType());
                jObj.addProperty("subtype",t.getSubtype());
                jsonArr.add(jObj);
            }
            jsonResp.add("result", jsonArr);
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.addProperty("results",jsonArr.size());

        } else {
            jsonResp.addProperty("result", "");
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.addProperty("results",0);
        }

        return jsonResp;
    }

    /**
     * Final step of authentication: wraps the encrypted secret key, the encrypted proof, their two
     * nonces, the login count and the next proof id under result. The values are passed through as
     * given, and nothing is encrypted here. results is the string "1".
     */
    public static JsonElement aauthFinal(String encrypted_sk, String nonce, int logins, int next_proof_id,
                                         String encrypted_proof,String nonce2) {
        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();

        jObj.addProperty("encrypted_sk", encrypted_sk);
        jObj.addProperty("nonce",nonce);
        jObj.addProperty("encrypted_proof", encrypted_proof);
        jObj.addProperty("nonce2",nonce2);
        // The explicit boxing sends logins and next_proof_id as JSON numbers, while the other
        // result fields are strings.
        jObj.addProperty("logins", (Integer) logins);
        jObj.addProperty("next_proof_id", (Integer) next_proof_id);

        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jObj);
        jsonResp.addProperty("results","1");

        return jsonResp;
    }

        /**
         * Generic reply with a status and message chosen by the caller and an empty result object.
         * msg and status must be non-null, because the JsonPrimitive constructor rejects null.
         */
        public static JsonElement processMsgReturn(String status, String msg) {
        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();
        jsonResp.add("message", new JsonPrimitive(msg));
        jsonResp.add("status", new JsonPrimitive(status));
        jsonResp.add("result", jObj);
        jsonResp.addProperty("results","1");
        return jsonResp;
    }

    /**
     * Same envelope as the two-argument form, with the count of newly created neurons placed
     * inside result.
     */
    public static JsonElement processMsgReturn(String status, String msg, int new_neurons) {
        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();
        jObj.addProperty("new_neurons",(Integer)new_neurons);
        jsonResp.add("message", new JsonPrimitive(msg));
        jsonResp.add("status", new JsonPrimitive(status));
        jsonResp.add("result", jObj);
        jsonResp.addProperty("results","1");
        return jsonResp;
    }

    /**
     * Appends relon rows to a reply the caller has already built. Each row becomes an object in a
     * new extra_outs array, and when exactly one row survives it is also set as result. Status and
     * results are left to the caller. bADDFORCEUPDATE must be non-null because it is unboxed, and
     * when it is true each row carries force_update "1". dbRecords must be non-null because it is
     * iterated directly.
     */
    public static void appendRelonObjs(JsonObject jsonResp, Collection<NarrRecord> dbRecords, Boolean bADDFORCEUPDATE)
    {
        JsonArray jsonArr = new JsonArray();
        for (NarrRecord r : dbRecords) {
            JsonObject jObj = new JsonObject();
            jObj.addProperty("txid",Convert.toUnsignedLong(r.getTransactionId()));
            jObj.addProperty("from_text",r.getText());
            jObj.addProperty("type",r.getType());
            jObj.addProperty("from_nid",Convert.toUnsignedLong(r.getFromNid()));
            jObj.addProperty("reln",Convert.toUnsignedLong(r.getReln()));
            byte to_type = r.getToType();
            jObj.addProperty("to_type",to_type);
            // The target is chosen three ways. For a to_type that Consts.isToA__Type accepts, the
            // nid in ToA is sent as an unsigned string. For to_type 7 with type 1 and reln equal
            // to Consts.NID_NAME, the row's own text is sent. Otherwise ToS is sent, and a row
            // with a null ToS is dropped.
            if (Consts.isToA__Type(to_type)) {
                jObj.addProperty("to_s",Convert.toUnsignedLong(r.getToA()));
            } else if (to_type==(byte)7 && r.getType()==(byte)1 &&
                    r.getReln().longValue()==Consts.NID_NAME.longValue()) {
                jObj.addProperty("to_s",r.getText());
            } else {
                if (r.getToS()==null) {
                    // Skipping here leaves the row out of extra_outs and also out of the
                    // single-row check below, so a batch of two rows where one has no ToS ends
                    // with result set to the other row.
                    continue;
                }
                jObj.addProperty("to_s",r.getToS());
            }
            jObj.addProperty("time",r.getHeight());
            // The first-seen time is a LocalDateTime without a zone, so it is read in the JVM's
            // default zone before being turned into epoch milliseconds; under a UTC default,
            // 1970-01-01T00:01 becomes 60000. A row without this time simply lacks firstseen.
            LocalDateTime ldt = r.getFirstseenTis();
            if (ldt!=null) {
                jObj.addProperty("firstseen", ldt.atZone(ZoneId.systemDefault())
                        .toInstant().toEpochMilli());
            }
            // The parent, owner, sponsor, system reference and annies fields are optional: null
            // and 0 both leave the key out rather than sending "0".
            Long parent = r.getBe();
            if (parent!=null && parent!=0) {
                jObj.addProperty("parent",Convert.toUnsignedLong(parent));
            }
            Long owned_by = r.getOwnedBy();
            if (owned_by!=null && owned_by!=0) {
                jObj.addProperty("owned_by",Convert.toUnsignedLong(owned_by));
            }
            Long sponsored_by = r.getSponsoredBy();
            if (sponsored_by!=null && sponsored_by!=0) {
                jObj.addProperty("sponsored_by",Convert.toUnsignedLong(sponsored_by));
            }
            Long sys_ref_txid = r.getSysRefTxid();
            if (sys_ref_txid!=null && sys_ref_txid!=0) {
                jObj.addProperty("sys_ref_txid",Convert.toUnsignedLong(sys_ref_txid));
            }
            Long annies = r.getAnnies();
            if (annies!=null && annies!=0) {
                jObj.addProperty("annies", Convert.toUnsignedLong(annies));
            }
            jObj.addProperty("origin",r.getOrigin());
            jObj.addProperty("rorigin",r.getRorigin());
            jObj.addProperty("ntype",r.getNtype());
            // A null freeze is sent as 0, so freeze is present on each row.
            if (r.getFreeze()==null) {
                jObj.addProperty("freeze",(Integer) 0);
            } else {
                jObj.addProperty("freeze", r.getFreeze());
            }

            if (bADDFORCEUPDATE) {
                jObj.addProperty("force_update", "1");
            }

            Long relon_sponsor = r.getRelonSponsor();
            if (relon_sponsor != null && relon_sponsor!=0) {
                jObj.addProperty("relon_sponsor", Convert.toUnsignedLong(relon_sponsor));
            }

            if (r.getAnblId()!=null) {
                jObj.addProperty("anbl_id",r.getAnblId());
            }
            jsonArr.add(jObj);
        }
        // With one row, the same object is referenced by both result and extra_outs. With zero or
        // several rows, this method does not touch result.
        if (jsonArr.size()==1) {
            jsonResp.add("result", jsonArr.get(0));
        }

        jsonResp.add("extra_outs",jsonArr);
    }

    /**
     * Serialises raw transactions as type, subtype, timestamp, deadline, recipient, amount, fee,
     * referenced hash, id and attachment. Unlike the other builders, recipient and transaction go
     * out as signed JSON numbers rather than unsigned strings, and the amounts are decimal strings
     * of the signed values. The collection must be non-null; an empty one gives status good, an
     * empty array and results 0.
     */
    public static JsonElement processTransactions(Collection<TransactionRecord> transactions, Integer height) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();
        for (TransactionRecord transaction : transactions) {
            JsonObject jObj = new JsonObject();
            jObj.addProperty("type", transaction.getType());
            jObj.addProperty("subtype", transaction.getSubtype());
            jObj.addProperty("timestamp", transaction.getTimestamp());
            jObj.addProperty("deadline", transaction.getDeadline());
            // A recipient id of 0 is sent as an empty string, so recipient is a number or a string
            // depending on the row.
            if (transaction.getRecipientId()!=0) {
                jObj.addProperty("recipient", transaction.getRecipientId());
            } else {
                jObj.addProperty("recipient", "");
            }
            jObj.addProperty("amountNQT", String.valueOf(transaction.getAmount()));
            jObj.addProperty("feeNQT", String.valueOf(transaction.getFee()));

            // A null or empty referenced hash becomes an empty string, and otherwise the bytes go
            // out as hex. The attachment key, by contrast, is left out only when the bytes are
            // null; an empty byte array gives an empty hex string.
            byte[] fullPrevHash = transaction.getReferencedTransactionFullhash();

            if (fullPrevHash != null && fullPrevHash.length > 0) {
                String prev_hash = Convert.toHexString(fullPrevHash);
                jObj.addProperty("referencedTransactionFullHash", prev_hash);
            } else {
                jObj.addProperty("referencedTransactionFullHash", "");
            }

            jObj.addProperty("transaction", transaction.getId());

            byte[] attachmentBytes = transaction.getAttachmentBytes();
            if (attachmentBytes != null) {
                jObj.addProperty("attachmentBytes", Convert.toHexString(attachmentBytes));
            }

            jsonArr.add(jObj);
        }

        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jsonArr);
        jsonResp.addProperty("results",jsonArr.size());
        return jsonResp;
    }


    /**
     * Lists relon rows from the narr table. A row is dropped when its txid, from_nid or reln is
     * null, or when its target type uses ToA and ToA is null; the object built so far is discarded
     * along with it. A null collection yields an empty array with status good.
     */
    public static JsonElement processRelons(Collection<NarrRecord> dbRecords) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();
        if (dbRecords!=null) {
            for (NarrRecord r : dbRecords) {
                JsonObject jObj = new JsonObject();
                Long txid = r.getTransactionId();
                Byte type = r.getType();
                if (txid==null) {
                    continue;
                }
                jObj.addProperty("txid", Convert.toUnsignedLong(txid));
                jObj.addProperty("from_text", r.getText());
                jObj.addProperty("type", type);
                Long from_nid = r.getFromNid();
                if (from_nid==null) {
                    continue;
                }
                jObj.addProperty("from_nid", Convert.toUnsignedLong(from_nid));
                Long reln = r.getReln();
                if (reln==null) {
                    continue;
                }
                jObj.addProperty("reln", Convert.toUnsignedLong(reln));
                byte to_type = r.getToType();
                jObj.addProperty("to_type", to_type);
                // Here a non-ToA target sends ToS as it is, so a null ToS appears as JSON null
                // instead of dropping the row as appendRelonObjs does. There is also no special
                // case for the name rows.
                if (Consts.isToA__Type(to_type)) {
                    Long to_a = r.getToA();
                    if (to_a==null) {
                        continue;
                    }
                    jObj.addProperty("to_s", Convert.toUnsignedLong(to_a));
                } else {
                    // ToS
                    String test_to_s = null;
                    test_to_s = r.getToS();
                    jObj.addProperty("to_s", test_to_s);
                }
                jObj.addProperty("time", r.getHeight());
                LocalDateTime ldt = r.getFirstseenTis();
                if (ldt != null) {
                    jObj.addProperty("firstseen", ldt.atZone(ZoneId.systemDefault())
                            .toInstant().toEpochMilli());
                }
                Long parent = r.getBe();
                if (parent != null && parent != 0) {
                    jObj.addProperty("parent", Convert.toUnsignedLong(parent));
                }
                Long owned_by = r.getOwnedBy();
                if (owned_by != null && owned_by != 0) {
                    jObj.addProperty("owned_by", Convert.toUnsignedLong(owned_by));
                }
                Long sponsored_by = r.getSponsoredBy();
                if (sponsored_by != null && sponsored_by != 0) {
                    jObj.addProperty("sponsored_by", Convert.toUnsignedLong(sponsored_by));
                }
                Long sys_ref_txid = r.getSysRefTxid();
                if (sys_ref_txid != null && sys_ref_txid != 0) {
                    jObj.addProperty("sys_ref_txid", Convert.toUnsignedLong(sys_ref_txid));
                }
                Long annies = r.getAnnies();
                if (annies != null && annies != 0) {
                    jObj.addProperty("annies", Convert.toUnsignedLong(annies));
                }
                jObj.addProperty("origin", r.getOrigin());
                jObj.addProperty("rorigin", r.getRorigin());
                jObj.addProperty("ntype", r.getNtype());
                if (r.getFreeze()==null) {
                    jObj.addProperty("freeze",(Integer) 0);
                } else {
                    jObj.addProperty("freeze", r.getFreeze());
                }
                Long relon_sponsor = r.getRelonSponsor();
                if (relon_sponsor != null && relon_sponsor != 0) {
                    jObj.addProperty("relon_sponsor", Convert.toUnsignedLong(relon_sponsor));
                }
                // flathexint is sent only when present; appendRelonObjs has no such key.
                Integer fhi = r.getFlathexint();
                if (fhi!=null) {
                    jObj.addProperty("flathexint",fhi);
                }
                if (r.getAnblId()!=null) {
                    jObj.addProperty("anbl_id",r.getAnblId());
                }
                jsonArr.add(jObj);
            }
        }
        // The height is read after the rows are built, from ANNE.getBlockchain(), while
        // processNeuron and the aplex builders use ANNE.getHeight().
        int h = ANNE.getBlockchain().getHeight();
        jsonResp.addProperty("block_height",h);
        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jsonArr);
        jsonResp.addProperty("results",jsonArr.size());
        return jsonResp;
    }

    /**
     * Lists payment relons in the row shape of processRelons but with fewer keys. from_text is
     * always the empty string, and parent, owner, sponsor, origin, ntype, freeze, flathexint and
     * anbl_id are not sent. Rows with a null from_nid or reln, or a ToA target with a null ToA,
     * are dropped. A null or empty collection gives an empty array with status good, results 0 and
     * the current block height.
     */
    public static JsonElement processPaymentRelons(Collection<RelonsPaymentRecord> dbRecords) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();
        if (dbRecords!=null && dbRecords.size()>0) {
            for (RelonsPaymentRecord r : dbRecords) {
                JsonObject jObj = new JsonObject();
                Long txid = r.getTransactionId();
                Byte type = r.getType();
                jObj.addProperty("txid", Convert.toUnsignedLong(txid));
                jObj.addProperty("from_text", "");
                jObj.addProperty("type", type);
                Long from_nid = r.getFromNid();
                if (from_nid == null) {
                    continue;
                }
                jObj.addProperty("from_nid", Convert.toUnsignedLong(from_nid));
                Long reln = r.getReln();
                if (reln == null) {
                    continue;
                }
                jObj.addProperty("reln", Convert.toUnsignedLong(reln));
                byte to_type = r.getToType();
                jObj.addProperty("to_type", to_type);
                if (Consts.isToA__Type(to_type)) {
                    Long to_a = r.getToA();
                    if (to_a == null) {
                        continue;
                    }
                    jObj.addProperty("to_s", Convert.toUnsignedLong(to_a));
                } else {
                    // ToS
                    String test_to_s = null;
                    test_to_s = r.getToS();
                    jObj.addProperty("to_s", test_to_s);
                }
                jObj.addProperty("time", r.getHeight());
                LocalDateTime ldt = r.getFirstseenTis();
                jObj.addProperty("firstseen", ldt.atZone(ZoneId.systemDefault())
                        .toInstant().toEpochMilli());
                Long sys_ref_txid = r.getSysRefTxid();
                if (sys_ref_txid != null && sys_ref_txid != 0) {
                    jObj.addProperty("sys_ref_txid", Convert.toUnsignedLong(sys_ref_txid));
                }
                Long annies = r.getAnnies();
                if (annies != null && annies != 0) {
                    jObj.addProperty("annies", Convert.toUnsignedLong(annies));
                }
                jObj.addProperty("rorigin", r.getRorigin());
                Long relon_sponsor = r.getRelonSponsor();
                if (relon_sponsor != null && relon_sponsor != 0) {
                    jObj.addProperty("relon_sponsor", Convert.toUnsignedLong(relon_sponsor));
                }
                jsonArr.add(jObj);
            }
        }

        int h = ANNE.getBlockchain().getHeight();
        jsonResp.addProperty("block_height",h);
        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jsonArr);
        jsonResp.addProperty("results",jsonArr.size());
        return jsonResp;
    }

    /**
     * Lists awareness relons. The type sent is fixed at 4 rather than read from the record, and
     * from_text is empty. The target is always taken from ToA, whatever to_type says, so a row
     * without ToA is dropped, as is a row without txid, from_nid or reln.
     */
    public static JsonElement processAwarenessRelons(Collection<RelonsAwarenessRecord> dbRecords) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();
        if (dbRecords!=null) {
            for (RelonsAwarenessRecord r : dbRecords) {
                JsonObject jObj = new JsonObject();
                Long txid = r.getTransactionId();
                Byte type = (byte)4;
                if (txid==null) {
                    continue;
                }
                jObj.addProperty("txid",Convert.toUnsignedLong(txid));
                jObj.addProperty("from_text","");
                jObj.addProperty("type",type);
                Long from_nid = r.getFromNid();
                if (from_nid==null) {
                    continue;
                }
                jObj.addProperty("from_nid",Convert.toUnsignedLong(from_nid));
                Long reln = r.getReln();
                if (reln==null) {
                    continue;
                }
                jObj.addProperty("reln",Convert.toUnsignedLong(reln));
                byte to_type = r.getToType();
                jObj.addProperty("to_type",to_type);
                Long to_a = r.getToA();
                if (to_a==null) {
                    continue;
                }
                jObj.addProperty("to_s",Convert.toUnsignedLong(to_a));
                jObj.addProperty("time",r.getHeight());
                LocalDateTime ldt = r.getFirstseenTis();
                jObj.addProperty("firstseen", ldt.atZone(ZoneId.systemDefault())
                        .toInstant().toEpochMilli());
                jsonArr.add(jObj);
            }
        }

        int h = ANNE.getBlockchain().getHeight();
        jsonResp.addProperty("block_height",h);
        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jsonArr);
        jsonResp.addProperty("results",jsonArr.size());
        return jsonResp;
    }

    /**
     * Works like processRelons and also reports the caller's public key. A row gets a pubKey key
     * only when its from_nid equals acct_id and both type and to_type are 1. At the top level,
     * pubKeyExists is true and pubKey is repeated when pubKey is non-empty; otherwise pubKeyExists
     * is false. A null acct_id never matches, since equals on a non-null from_nid returns false
     * for null.
     */
    public static JsonElement processRelonsWithPubkey(Collection<NarrRecord> dbRecords, Long acct_id,String pubKey) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();
        if (dbRecords!=null) {
            for (NarrRecord r : dbRecords) {
                JsonObject jObj = new JsonObject();
                Long txid = r.getTransactionId();
                Byte type = r.getType();
                if (txid==null) {
                    continue;
                }
                jObj.addProperty("txid",Convert.toUnsignedLong(txid));
                jObj.addProperty("from_text",r.getText());
                jObj.addProperty("type",type);
                Long from_nid = r.getFromNid();
                if (from_nid==null) {
                    continue;
                }
                jObj.addProperty("from_nid",Convert.toUnsignedLong(from_nid));
                Long reln = r.getReln();
                if (reln==null) {
                    continue;
                }
                jObj.addProperty("reln",Convert.toUnsignedLong(reln));
                byte to_type = r.getToType();
                jObj.addProperty("to_type",to_type);
                // from_nid is known to be non-null here because rows with a null from_nid were
                // skipped above, so equals is called on it rather than on acct_id.
                if (from_nid.equals(acct_id) && type==1 && to_type==1) {
                    jObj.addProperty("pubKey",pubKey);
                }
                if (Consts.isToA__Type(to_type)) {
                    Long to_a = r.getToA();
                    if (to_a==null) {
                        continue;
                    }
                    jObj.addProperty("to_s",Convert.toUnsignedLong(to_a));
                } else {
                    // ToS
                    String test_to_s = null;
                    test_to_s = r.getToS();
                    jObj.addProperty("to_s",test_to_s);
                }
                jObj.addProperty("time",r.getHeight());
                LocalDateTime ldt = r.getFirstseenTis();
                jObj.addProperty("firstseen", ldt.atZone(ZoneId.systemDefault())
                        .toInstant().toEpochMilli());
                Long parent = r.getBe();
                if (parent!=null && parent!=0) {
                    jObj.addProperty("parent",Convert.toUnsignedLong(parent));
                }
                Long owned_by = r.getOwnedBy();
                if (owned_by!=null && owned_by!=0) {
                    jObj.addProperty("owned_by",Convert.toUnsignedLong(owned_by));
                }
                Long sponsored_by = r.getSponsoredBy();
                if (sponsored_by!=null && sponsored_by!=0) {
                    jObj.addProperty("sponsored_by",Convert.toUnsignedLong(sponsored_by));
                }
                Long sys_ref_txid = r.getSysRefTxid();
                if (sys_ref_txid!=null && sys_ref_txid!=0) {
                    jObj.addProperty("sys_ref_txid",Convert.toUnsignedLong(sys_ref_txid));
                }
                Long annies = r.getAnnies();
                if (annies!=null && annies!=0) {
                    jObj.addProperty("annies", Convert.toUnsignedLong(annies));
                }
                jObj.addProperty("origin",r.getOrigin());
                jObj.addProperty("rorigin",r.getRorigin());
                jObj.addProperty("ntype",r.getNtype());
                if (r.getFreeze()==null) {
                    jObj.addProperty("freeze",(Integer) 0);
                } else {
                    jObj.addProperty("freeze", r.getFreeze());
                }

                Long relon_sponsor = r.getRelonSponsor();
                if (relon_sponsor != null && relon_sponsor!=0) {
                    jObj.addProperty("relon_sponsor", Convert.toUnsignedLong(relon_sponsor));
                }

                Integer fhi = r.getFlathexint();
                if (fhi!=null) {
                    jObj.addProperty("flathexint",fhi);
                }
                if (r.getAnblId()!=null) {
                    jObj.addProperty("anbl_id",r.getAnblId());
                }
                jsonArr.add(jObj);
            }
        }

        int h = ANNE.getBlockchain().getHeight();
        jsonResp.addProperty("block_height",h);
        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jsonArr);

        if (pubKey!=null && pubKey.length()>0) {
            jsonResp.addProperty("pubKeyExists",(Boolean)true);
            jsonResp.addProperty("pubKey",pubKey);
        } else {
            jsonResp.addProperty("pubKeyExists",(Boolean)false);
        }

        jsonResp.addProperty("results",jsonArr.size());
        return jsonResp;
    }

    /**
     * Lists the parent, owner and sponsor links for nids. Unlike the relon lists, a missing or
     * zero link is sent as an empty string rather than left out, so every row has the same keys.
     * The nid itself is converted without a check and so must be present. A null collection gives
     * an empty array.
     */
    public static JsonElement processBelineForNids(Collection<BelineRecord> dbRecords) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();

        if (dbRecords!=null) {
            for (BelineRecord r : dbRecords) {
                JsonObject jObj = new JsonObject();
                jObj.addProperty("nid", Convert.toUnsignedLong(r.getNid()));

                Long be = r.getBe();
                if (be!=null && be!=0) {
                    jObj.addProperty("be_nid",Convert.toUnsignedLong(be));
                } else {
                    jObj.addProperty("be_nid", "");
                }
                jObj.addProperty("ntype", r.getNtype());
                Long owned_by = r.getOwnedBy();
                if (owned_by!=null && owned_by!=0) {
                    jObj.addProperty("owned_by",Convert.toUnsignedLong(owned_by));
                } else {
                    jObj.addProperty("owned_by","");
                }
                Long sponsored_by = r.getSponsoredBy();
                if (sponsored_by!=null && sponsored_by!=0) {
                    jObj.addProperty("sponsored_by",Convert.toUnsignedLong(sponsored_by));
                } else {
                    jObj.addProperty("sponsored_by","");
                }
                jObj.addProperty("text", r.getText());
                jsonArr.add(jObj);
            }
        }
        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jsonArr);
        jsonResp.addProperty("results",jsonArr.size());
        return jsonResp;
    }

    /**
     * Lists collaboration rows. A row is dropped when txid, from_nid, reln, ToA (for ToA targets),
     * nid_owner, collaborator or be is null. These checks are spread through the body, so any
     * fields added before a failed check are discarded with the object. The collaborator is sent
     * under the key relon_sponsor.
     */
    public static JsonElement processCollabs(Collection<Collab2Record> dbRecords) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();
        if (dbRecords!=null) {
            for (Collab2Record r : dbRecords) {
                JsonObject jObj = new JsonObject();
                Long txid = r.getTransactionId();
                if (txid==null) {
                    continue;
                }
                jObj.addProperty("txid",Convert.toUnsignedLong(txid));
                jObj.addProperty("type", r.getType());

                Long from_nid = r.getFromNid();
                if (from_nid==null) {
                    continue;
                }
                jObj.addProperty("from_nid",Convert.toUnsignedLong(from_nid));
                Long reln = r.getReln();
                if (reln==null) {
                    continue;
                }
                jObj.addProperty("reln",Convert.toUnsignedLong(reln));
                byte to_type = r.getToType();
                jObj.addProperty("to_type", to_type);
                if (Consts.isToA__Type(to_type)) {
                    Long to_a = r.getToA();
                    if (to_a==null) {
                        continue;
                    }
                    jObj.addProperty("to_s", Convert.toUnsignedLong(to_a));
                } else {
                    String to_s = r.getToS();
                    jObj.addProperty("to_s",to_s);
                }
                // timeinsecs is sent in its string form, so clients receive text rather than a
                // number. The value must be non-null because toString is called on it.
                jObj.addProperty("timeinsecs",r.getTimeinsecs().toString());
                Long nid_owner = r.getNidOwner();
                if (nid_owner==null) {
                    continue;
                }
                jObj.addProperty("nid_owner",Convert.toUnsignedLong(nid_owner));
                Long collaborator = r.getCollaborator();
                if (collaborator==null) {
                    continue;
                }
                jObj.addProperty("relon_sponsor", Convert.toUnsignedLong(collaborator));
                // A missing status transaction or status text becomes an empty string rather than
                // dropping the row.
                Long status_txid = r.getStatusTxid();
                if (status_txid!=null) {
                    jObj.addProperty("status_txid", Convert.toUnsignedLong(status_txid));
                } else {
                    jObj.addProperty("status_txid","");
                }
                String status_text = r.getStatusText();
                if (status_text==null) {
                    status_text = "";
                }
                jObj.addProperty("status_text",status_text);
                jObj.addProperty("height_last_change",r.getHeight());
                Long be = r.getBe();
                if (be==null) {
                    continue;
                }
                jObj.addProperty("be", Convert.toUnsignedLong(be));

                Integer fhi = r.getFlathexint();
                if (fhi!=null) {
                    jObj.addProperty("flathexint",fhi);
                }

                jObj.addProperty("collab_type",r.getCollabType());
                jsonArr.add(jObj);
            }
        }
        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jsonArr);
        jsonResp.addProperty("results",jsonArr.size());
        return jsonResp;
    }

    /**
     * Third form of the collaboration listing. It drops rows for the same null checks as
     * processCollabs except nid_owner, and it does not send nid_owner, timeinsecs or status_txid.
     * It adds six awv point counts, passed through as stored, with a null count becoming JSON
     * null.
     */
    public static JsonElement processCollabs3(Collection<Collab3Record> dbRecords) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();
        if (dbRecords!=null) {
            for (Collab3Record r : dbRecords) {
                JsonObject jObj = new JsonObject();
                Long txid = r.getTransactionId();
                if (txid==null) {
                    continue;
                }
                jObj.addProperty("txid",Convert.toUnsignedLong(txid));
                jObj.addProperty("type", r.getType());

                Long from_nid = r.getFromNid();
                if (from_nid==null) {
                    continue;
                }
                jObj.addProperty("from_nid",Convert.toUnsignedLong(from_nid));
                Long reln = r.getReln();
                if (reln==null) {
                    continue;
                }
                jObj.addProperty("reln",Convert.toUnsignedLong(reln));
                byte to_type = r.getToType();
                jObj.addProperty("to_type", to_type);
                if (Consts.isToA__Type(to_type)) {
                    Long to_a = r.getToA();
                    if (to_a==null) {
                        continue;
                    }
                    jObj.addProperty("to_s", Convert.toUnsignedLong(to_a));
                } else {
                    String to_s = r.getToS();
                    jObj.addProperty("to_s",to_s);
                }
                Long collaborator = r.getCollaborator();
                if (collaborator==null) {
                    continue;
                }
                jObj.addProperty("relon_sponsor", Convert.toUnsignedLong(collaborator));
                String status_text = r.getStatusText();
                if (status_text==null) {
                    status_text = "";
                }
                jObj.addProperty("status_text",status_text);
                jObj.addProperty("height_last_change",r.getHeight());
                Long be = r.getBe();
                if (be==null) {
                    continue;
                }
                jObj.addProperty("be", Convert.toUnsignedLong(be));

                Integer fhi = r.getFlathexint();
                if (fhi!=null) {
                    jObj.addProperty("flathexint",fhi);
                }

                jObj.addProperty("collab_type",r.getCollabType());
                jObj.addProperty("awv_c_pts",r.getAwvCPts());
                jObj.addProperty("awv_c_dupe_pts",r.getAwvCDupePts());
                jObj.addProperty("awv_j_pts",r.getAwvJPts());
                jObj.addProperty("awv_j_dupe_pts",r.getAwvJDupePts());
                jObj.addProperty("awv_p_pts",r.getAwvPPts());
                jObj.addProperty("awv_p_dupe_pts",r.getAwvPDupePts());
                jsonArr.add(jObj);
            }
        }
        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jsonArr);
        jsonResp.addProperty("results",jsonArr.size());
        return jsonResp;
    }


    /**
     * Wraps one narr record with a message. Fields are read by column through getValue and give
     * the same row shape as appendRelonObjs. A null record still yields status good, an empty
     * result object and results 1, so callers must test for an empty result rather than rely on
     * the count. msg must be non-null for the JsonPrimitive constructor.
     */
    public static JsonElement processRelon(NarrRecord r, String msg) {
        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();
        if (r!=null) {
            jObj.addProperty("txid",Convert.toUnsignedLong(r.getValue(NARR.TRANSACTION_ID)));
            jObj.addProperty("from_text",r.getValue(NARR.TEXT));
            jObj.addProperty("type",r.getValue(NARR.TYPE));
            jObj.addProperty("from_nid",Convert.toUnsignedLong(r.getValue(NARR.FROM_NID)));
            jObj.addProperty("reln",Convert.toUnsignedLong(r.getValue(NARR.RELN)));
            byte to_type = r.getValue(NARR.TO_TYPE);
            jObj.addProperty("to_type",to_type);
            // For ToA targets, a null ToA falls back to ToS only when to_type is 4; for any other
            // ToA type the object then has no to_s key at all. The case of to_type 7 with type 1
            // and reln Consts.NID_NAME sends the row's text, as appendRelonObjs does.
            if (Consts.isToA__Type(to_type)) {
                Long to_a = r.getToA();
                if (to_a==null) {
                    if (to_type==(byte)4) {
                        String to_s = r.getToS();
                        jObj.addProperty("to_s", to_s);
                    }
                } else {
                    jObj.addProperty("to_s", Convert.toUnsignedLong(to_a));
                }
            } else if (to_type==(byte)7 && r.getValue(NARR.TYPE)==(byte)1 &&
                    r.getValue(NARR.RELN).longValue()==Consts.NID_NAME.longValue()) {
                jObj.addProperty("to_s", r.getValue(NARR.TEXT));
            } else {
                jObj.addProperty("to_s", r.getValue(NARR.TO_S));
            }
            jObj.addProperty("time",r.getValue(NARR.HEIGHT));
            LocalDateTime ldt = r.getValue(NARR.FIRSTSEEN_TIS);
            jObj.addProperty("firstseen", ldt.atZone(ZoneId.systemDefault())
                    .toInstant().toEpochMilli());
            Long parent = r.getValue(NARR.BE);
            if (parent!=null && parent!=0) {
                jObj.addProperty("parent",Convert.toUnsignedLong(parent));
            }
            Long owned_by = r.getValue(NARR.OWNED_BY);
            if (owned_by!=null && owned_by!=0) {
                jObj.addProperty("owned_by",Convert.toUnsignedLong(owned_by));
            }
            Long sponsored_by = r.getValue(NARR.SPONSORED_BY);
            if (sponsored_by!=null && sponsored_by!=0) {
                jObj.addProperty("sponsored_by",Convert.toUnsignedLong(sponsored_by));
            }
            Long sys_ref_txid = r.getValue(NARR.SYS_REF_TXID);
            if (sys_ref_txid!=null && sys_ref_txid!=0) {
                jObj.addProperty("sys_ref_txid",Convert.toUnsignedLong(sys_ref_txid));
            }
            Long annies = r.getValue(NARR.ANNIES);
            if (annies!=null && annies!=0) {
                jObj.addProperty("annies", Convert.toUnsignedLong(annies));
            }
            jObj.addProperty("origin",r.getValue(NARR.ORIGIN));
            jObj.addProperty("rorigin",r.getValue(NARR.RORIGIN));
            jObj.addProperty("ntype",r.getValue(NARR.NTYPE));
            if (r.getFreeze()==null) {
                jObj.addProperty("freeze",(Integer) 0);
            } else {
                jObj.addProperty("freeze", r.getValue(NARR.FREEZE));
            }

            Long relon_sponsor = r.getValue(NARR.RELON_SPONSOR);
            if (relon_sponsor != null && relon_sponsor!=0) {
                jObj.addProperty("relon_sponsor", Convert.toUnsignedLong(relon_sponsor));
            }

            if (r.getAnblId()!=null) {
                jObj.addProperty("anbl_id",r.getAnblId());
            }
        }
        jsonResp.add("message", new JsonPrimitive(msg));
        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jObj);
        jsonResp.addProperty("results",1);
        return jsonResp;
    }

    /**
     * Does the same as processRelon and adds a text_result object whose values come from
     * NEURONCACHE.getNeuronName lookups: reln_text, to_text, owned_by_text and sponsored_by_text,
     * plus the row's from_text. A lookup that returns null is replaced by a fixed placeholder, so
     * text_result holds a string wherever a lookup was attempted. The txid, time and other numeric
     * fields go only into result.
     */
    public static JsonElement processRelon_FULLTEXT(NarrRecord r, String msg) {
        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();
        JsonObject jObj2 = new JsonObject(); // for the text version with resolved nids

        if (r!=null) {

            jObj.addProperty("txid",Convert.toUnsignedLong(r.getValue(NARR.TRANSACTION_ID)));
            jObj.addProperty("from_text",r.getValue(NARR.TEXT));
            jObj2.addProperty("from_text",r.getValue(NARR.TEXT));

            jObj.addProperty("type",r.getValue(NARR.TYPE));
            jObj.addProperty("from_nid",Convert.toUnsignedLong(r.getValue(NARR.FROM_NID)));
            jObj.addProperty("reln",Convert.toUnsignedLong(r.getValue(NARR.RELN)));
            // The relation name is looked up from the record's reln. A null name gives "(unk reln
            // neuron)", while any string, even an empty one, is used as it is.
            String reln_name = NEURONCACHE.getNeuronName(r.getReln());
            if (reln_name!=null) {
                jObj2.addProperty("reln_text",reln_name);
            } else {
                jObj2.addProperty("reln_text","(unk reln neuron)");
            }

            byte to_type = r.getValue(NARR.TO_TYPE);
            jObj.addProperty("to_type",to_type);
            if (Consts.isToA__Type(to_type)) {
               jObj.addProperty("to_s",Convert.toUnsignedLong(r.getValue(NARR.TO_A)));
                // For ToA targets, the name lookup covers three cases: a null name gives "(unk to
                // neuron)", an empty name gives "(no name nid) " followed by the signed decimal
                // id, and any other name is used directly. Because that id is signed, an id of -5
                // reads "(no name nid) -5" while to_s in result is 18446744073709551611.
                String to_name = NEURONCACHE.getNeuronName(r.getToA());
                if (to_name!=null) {
                    if (to_name.length()==0) {
                        jObj2.addProperty("to_text","(no name nid) "+r.getToA().toString());
                    } else {
                        jObj2.addProperty("to_text", to_name);
                    }
                } else {
                    jObj2.addProperty("to_text","(unk to neuron)");
                }

            } else if (to_type==(byte)7 && r.getValue(NARR.TYPE)==(byte)1 &&
                    r.getValue(NARR.RELN).longValue()==Consts.NID_NAME.longValue()) {
                jObj.addProperty("to_s", r.getValue(NARR.TEXT));
                jObj2.addProperty("to_text",r.getValue(NARR.TEXT));

            } else {
                jObj.addProperty("to_s", r.getValue(NARR.TO_S));
                jObj2.addProperty("to_text",r.getValue(NARR.TO_S));
            }
            jObj.addProperty("time",r.getValue(NARR.HEIGHT));
            LocalDateTime ldt = r.getValue(NARR.FIRSTSEEN_TIS);
            jObj.addProperty("firstseen", ldt.atZone(ZoneId.systemDefault())
                    .toInstant().toEpochMilli());
            Long parent = r.getValue(NARR.BE);
            if (parent!=null && parent!=0) {
                jObj.addProperty("parent",Convert.toUnsignedLong(parent));
            }
            // owned_by_text is added only when an owner is set, but sponsored_by_text is present
            // whenever the record is, reading "(not set)" when the sponsor is null or 0.
            Long owned_by = r.getValue(NARR.OWNED_BY);
            if (owned_by!=null && owned_by!=0) {
                jObj.addProperty("owned_by",Convert.toUnsignedLong(owned_by));
                String owned_by_name = NEURONCACHE.getNeuronName(owned_by);
                if (owned_by_name!=null) {
                    jObj2.addProperty("owned_by_text",owned_by_name);
                } else {
                    jObj2.addProperty("owned_by_text","(unk owned_by_text neuron)");
                }
            }
            Long sponsored_by = r.getValue(NARR.SPONSORED_BY);
            if (sponsored_by!=null && sponsored_by!=0) {
                jObj.addProperty("sponsored_by",Convert.toUnsignedLong(sponsored_by));
                String sponsored_by_name = NEURONCACHE.getNeuronName(sponsored_by);
                if (sponsored_by_name!=null) {
                    jObj2.addProperty("sponsored_by_text",sponsored_by_name);
                } else {
                    jObj2.addProperty("sponsored_by_text","(unk sponsored_by neuron)");
                }
            } else {
                jObj2.addProperty("sponsored_by_text","(not set)");
            }
            Long sys_ref_txid = r.getValue(NARR.SYS_REF_TXID);
            if (sys_ref_txid!=null && sys_ref_txid!=0) {
                jObj.addProperty("sys_ref_txid",Convert.toUnsignedLong(sys_ref_txid));
            }
            Long annies = r.getValue(NARR.ANNIES);
            if (annies!=null && annies!=0) {
                jObj.addProperty("annies", Convert.toUnsignedLong(annies));
            }
            jObj.addProperty("origin",r.getValue(NARR.ORIGIN));
            jObj.addProperty("rorigin",r.getValue(NARR.RORIGIN));
            jObj.addProperty("ntype",r.getValue(NARR.NTYPE));
            if (r.getFreeze()==null) {
                jObj.addProperty("freeze",(Integer) 0);
            } else {
                jObj.addProperty("freeze", r.getValue(NARR.FREEZE));
            }

            Long relon_sponsor = r.getValue(NARR.RELON_SPONSOR);
            if (relon_sponsor != null && relon_sponsor!=0) {
                jObj.addProperty("relon_sponsor", Convert.toUnsignedLong(relon_sponsor));
            }

            if (r.getAnblId()!=null) {
                jObj.addProperty("anbl_id",r.getAnblId());
            }
        }
        jsonResp.add("message", new JsonPrimitive(msg));
        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jObj);
        jsonResp.add("text_result", jObj2);
        jsonResp.addProperty("results",1);
        return jsonResp;
    }

    /**
     * Returns a new object that holds only the lnots array; there is no status or results key.
     */
    public static JsonElement processLNots(Collection<LnotsRecord> dbRecords)
    {
        JsonObject jsonResp = new JsonObject();
        appendNotifications(jsonResp, dbRecords);
        return jsonResp;
    }

    /**
     * Adds a notifications array under lnots to finalObj, replacing any lnots key already there. A
     * missing or zero txid becomes an empty string so that every entry has txid. The asset, area,
     * who and from-who ids and msg are left out when null, zero or empty. A null collection still
     * adds an empty array.
     */
    public static void appendNotifications(JsonObject finalObj, Collection<LnotsRecord> lnotRecords) {
        JsonArray jsonArr = new JsonArray();
        if (lnotRecords!=null) {
            for (LnotsRecord r : lnotRecords) {
                JsonObject jObj = new JsonObject();
                Long txid = r.getTxid();
                if (txid!=null && txid!=0) {
                    jObj.addProperty("txid",Convert.toUnsignedLong(txid));
                } else {
                    jObj.addProperty("txid","");
                }
                Long asset_nid = r.getAssetNid();
                if (asset_nid!=null && asset_nid!=0) {
                    jObj.addProperty("asset_nid",Convert.toUnsignedLong(asset_nid));
                }
                Long area_nid = r.getAreaNid();
                if (area_nid!=null && area_nid!=0) {
                    jObj.addProperty("area_nid", Convert.toUnsignedLong(area_nid));
                }
                Long who_nid = r.getWhoNid();
                if (who_nid!=null && who_nid!=0) {
                    jObj.addProperty("who_nid", Convert.toUnsignedLong(who_nid));
                }
                Long from_who_nid = r.getFromWhoNid();
                if (from_who_nid!=null && from_who_nid!=0) {
                    jObj.addProperty("from_who_nid", Convert.toUnsignedLong(from_who_nid));
                }
                String msg = r.getMsg();
                if (msg!=null && msg.length()>0) {
                    jObj.addProperty("msg",msg);
                }
                // The height is sent under the key time, as in the relon rows, and a null height
                // becomes JSON null.
                Integer h = r.getHeight();
                jObj.addProperty("time",h);
                jsonArr.add(jObj);
            }
        }
        finalObj.add("lnots",jsonArr);

    }

    /**
     * Reports one id's activity counters. When the record is found, result holds the nid as
     * unsigned and signed strings, plus the counters as stored. When it is not found, result is an
     * empty string and results is 0, but status is still good.
     */
    public static JsonElement processANNEID(Long nidquery, AnneidRecord dbRecord)
    {
        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();
        if (dbRecord!=null) {
            Long nid = dbRecord.getNid();
            jObj.addProperty("nid", Convert.toUnsignedLong(nid));
            // Both forms are sent: an id of -2 appears as 18446744073709551614 under nid and as -2
            // under nid_signed.
            jObj.addProperty("nid_signed",nid.toString()+"");
            jObj.addProperty("andy_actions", dbRecord.getAndyActions());
            jObj.addProperty("relons_sponsored", dbRecord.getRelonsSponsored());
            jObj.addProperty("hanais", dbRecord.getHanais());
            jObj.addProperty("sponsored_neurons", dbRecord.getSponsoredNeurons());
            jObj.addProperty("did_annex", dbRecord.getDidAnnex());
            jObj.addProperty("got_annexed", dbRecord.getGotAnnexed());
            jObj.addProperty("blocks_mined", dbRecord.getBlocksMined());
            jObj.addProperty("share_mines", dbRecord.getShareMines());
            jObj.addProperty("boostybacks_won", dbRecord.getBoostybacksWon());
            jObj.addProperty("awv_role", dbRecord.getAwvRole());
            // awv_rep_pos is filled from the AwvRep column, so the key and the column names
            // differ.
            jObj.addProperty("awv_rep_pos", dbRecord.getAwvRep());
            jObj.addProperty("awv_rep_neg", dbRecord.getAwvRepNeg());
            jsonResp.add("result", jObj);
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.addProperty("results",1);

        } else {
            jsonResp.addProperty("result","");
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.addProperty("results",0);
        }
        return jsonResp;
    }

    /**
     * List form of processANNEID, without nid_signed or the awv fields. A null collection gives
     * result "" with results 0, whereas an empty collection gives an empty array with results 0.
     */
    public static JsonElement processANNEIDs(Collection<AnneidRecord> dbRecords)
    {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();
        if (dbRecords!=null) {
            for (AnneidRecord ar : dbRecords) {
                Long nid = ar.getNid();
                JsonObject jObj = new JsonObject();
                jObj.addProperty("nid", Convert.toUnsignedLong(nid));
                jObj.addProperty("andy_actions", ar.getAndyActions());
                jObj.addProperty("relons_sponsored", ar.getRelonsSponsored());
                jObj.addProperty("hanais", ar.getHanais());
                jObj.addProperty("sponsored_neurons", ar.getSponsoredNeurons());
                jObj.addProperty("did_annex", ar.getDidAnnex());
                jObj.addProperty("got_annexed", ar.getGotAnnexed());
                jObj.addProperty("blocks_mined", ar.getBlocksMined());
                jObj.addProperty("share_mines", ar.getShareMines());
                jObj.addProperty("boostybacks_won", ar.getBoostybacksWon());
                jsonArr.add(jObj);
            }
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.add("result", jsonArr);
            jsonResp.addProperty("results",jsonArr.size());
        } else {
            jsonResp.addProperty("result","");
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.addProperty("results",0);
        }

        return jsonResp;
    }

    /**
     * Describes a neuron together with its chain account. When the neuron is found, the account
     * fields and the neuron's name, parent, owner, sponsor, height, activity, type, origin, freeze
     * and boosties go under result, with neuron_exists true and results 1. When it is not found,
     * only the account fields for nid are sent, with neuron_exists false, results 0 and
     * block_height, which the found branch does not include. The found branch uses the record's
     * own nid, not the nid argument.
     */
    public static JsonElement processNeuron(NeuronsRecord neuron, Long nid)
    {
        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();
        int h = ANNE.getHeight();
        if (neuron!=null) {
            // add the account record info
            Long id = neuron.getNid();
            jObj.addProperty("nid",Convert.toUnsignedLong(id));
            // When Account.getAccount gives null, acct_record reads "DOES NOT EXIST" and no other
            // acct_ keys are added.
            Account wbf_neuron = Account.getAccount(id);
            if (wbf_neuron==null) {
                jObj.addProperty("acct_record","DOES NOT EXIST");
            } else {
                jObj.addProperty("acct_record","EXISTS");
                // The key is reported either as one of two fixed labels, for an all-zero key and
                // for a null key, or as hex for any other value.
                if (Convert.checkAllZero(wbf_neuron.getPublicKey())) {
                    jObj.addProperty("acct_public_key","all zeros (keyless) ");
                } else {
                    if (wbf_neuron.getPublicKey()==null) {
                        jObj.addProperty("acct_public_key", "NOT SET ---> SECURITY RISK!!!!!!!!");
                    } else {
                        jObj.addProperty("acct_public_key", Convert.toHexString(wbf_neuron.getPublicKey()));
                    }
                }
                jObj.addProperty("acct_key_creation_height", wbf_neuron.getCreationHeight());
                jObj.addProperty("acct_key_height", wbf_neuron.getKeyHeight());
                jObj.addProperty("acct_balanceNQT", wbf_neuron.getBalanceNQT());
            }
            // pluck just the fields we want
            // -----------------------
            if (neuron.getAnblId()!=null) {
                // The name is fetched by anbl_id through DBHelper. When there is no anbl_id, both
                // the name and the id go out as empty strings.
                String name = DBHelper.getTextFromAnblId(neuron.getAnblId());
                jObj.addProperty("neuron_name",name);
                jObj.addProperty("neuron_anbl_id",neuron.getAnblId());
            } else {
                jObj.addProperty("neuron_name","");
                jObj.addProperty("neuron_anbl_id","");
            }
            if (neuron.getBe()==null) {
                jObj.addProperty("neuron_be","");
                jObj.addProperty("neuron_be_text","");
            } else {
                // The parent id is converted with Conversions.getUnsignedString, and its name is
                // looked up through the parent's own neuron record. When that record is missing,
                // neuron_be_text is left out rather than set to empty.
                jObj.addProperty("neuron_be",Conversions.getUnsignedString(neuron.getBe()));
                NeuronsRecord parent = DBHelper.getNeuron(neuron.getBe());
                if (parent!=null) {
                    String parent_name = DBHelper.getTextFromAnblId(parent.getAnblId());
                    jObj.addProperty("neuron_be_text",parent_name);
                }
            }
            if (neuron.getOwnedBy()==null) {
                jObj.addProperty("neuron_owned_by","");
            } else {
                jObj.addProperty("neuron_owned_by",Conversions.getUnsignedString(neuron.getOwnedBy()));
            }
            if (neuron.getSponsoredBy()==null) {
                jObj.addProperty("neuron_sponsor","");
            } else {
                jObj.addProperty("neuron_sponsor",Conversions.getUnsignedString(neuron.getSponsoredBy()));
            }
            jObj.addProperty("neuron_height",neuron.getHeight());
            jObj.addProperty("neuron_is_active",neuron.getIsActive());
            // The neuron type is mapped to text: 0 is class neuron, 1 is inst neuron, 2 is
            // unknown, and any other value stays "?".
            byte ntype = neuron.getNtype();
            String ntype_text = "?";
            if (ntype == (byte)2) {
                ntype_text = "unknown";
            } else if (ntype == (byte)0) {
                ntype_text = "class neuron";
            } else if (ntype == (byte)1) {
                ntype_text = "inst neuron";
            }
            jObj.addProperty("neuron_neuron_type",ntype_text);
            // The origin is sent as the name that Consts.getOriginName returns, not as the raw
            // code.
            String origin_text = Consts.getOriginName(neuron.getOrigin());
            jObj.addProperty("neuron_origin", origin_text);
            jObj.addProperty("neuron_froze",neuron.getFreeze());
            jObj.addProperty("neuron_boosties",neuron.getBoosties());
            jsonResp.addProperty("neuron_exists",(Boolean)true);
            jsonResp.add("result", jObj);
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.addProperty("results",1);
        } else {
            jsonResp.addProperty("neuron_exists",(Boolean)false);
            jsonResp.addProperty("block_height",h);
            // NO NEURON
            // add the account record info anyway
            Account wbf_neuron = Account.getAccount(nid);
            // No record supplies an id here, so the account is looked up by the requested nid, and
            // the labels below match those of the found branch.
            if (wbf_neuron==null) {
                jObj.addProperty("acct_record","DOES NOT EXIST");
            } else {
                jObj.addProperty("acct_record","EXISTS");
                if (Convert.checkAllZero(wbf_neuron.getPublicKey())) {
                    jObj.addProperty("acct_public_key","all zeros (keyless) ");
                } else {
                    if (wbf_neuron.getPublicKey()==null) {
                        jObj.addProperty("acct_public_key", "NOT SET ---> SECURITY RISK!!!!!!!!");
                    } else {
                        jObj.addProperty("acct_public_key", Convert.toHexString(wbf_neuron.getPublicKey()));
                    }
                }
                jObj.addProperty("acct_key_creation_height", wbf_neuron.getCreationHeight());
                jObj.addProperty("acct_key_height", wbf_neuron.getKeyHeight());
                jObj.addProperty("acct_balanceNQT", wbf_neuron.getBalanceNQT());
            }
            jsonResp.add("result", jObj);
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.addProperty("results",0);
        }
        return jsonResp;
    }

    /**
     * Reports one aplex row with the block height. Numbers pass through as stored, so null columns
     * become JSON null. A missing row still returns status good with result "" and results 0.
     */
    public static JsonElement processAPLEX(AplexRecord dbRecord)
    {
        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();
        int h = ANNE.getHeight();
        if (dbRecord!=null) {
            Long id = dbRecord.getId();
            jObj.addProperty("id", Convert.toUnsignedLong(id));
            jObj.addProperty("annies_in", dbRecord.getAnniesIn());
            jObj.addProperty("fire", dbRecord.getFire());
            jObj.addProperty("pos", dbRecord.getPos());
            jObj.addProperty("neg", dbRecord.getNeg());
            jObj.addProperty("neu", dbRecord.getNeu());
            jObj.addProperty("last_update_h", dbRecord.getLastUpdateH());
            jObj.addProperty("id_type", dbRecord.getIdType());
            jsonResp.addProperty("block_height",h);
            jsonResp.add("result", jObj);
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.addProperty("results",1);
        } else {
            jsonResp.addProperty("block_height",h);
            jsonResp.addProperty("result","");
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.addProperty("results",0);
        }
        return jsonResp;
    }

    /**
     * Reports one naplex row. Null counters (annies_in, fire, pos, neg, neu, last_update_h) are
     * sent as 0, while prev_annex_price, boosties and price_lvl pass through and become JSON null
     * if null. ntype and origin are placed at the top level of the reply, not in result, whereas
     * processNAPLEXes puts them on each row.
     */
    public static JsonElement processNAPLEX(NaplexRecord dbRecord)
    {
        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();
        int h = ANNE.getHeight();
        if (dbRecord!=null) {
            Long id = dbRecord.getNid();
            jObj.addProperty("id", Convert.toUnsignedLong(id));
            if (dbRecord.getAnniesIn()==null) {
                jObj.addProperty("annies_in", (Integer)0);
            } else {
                jObj.addProperty("annies_in", dbRecord.getAnniesIn());
            }
            if (dbRecord.getFire()==null) {
                jObj.addProperty("fire", (Integer)0);
            } else {
                jObj.addProperty("fire", dbRecord.getFire());
            }
            jObj.addProperty("prev_annex_price", dbRecord.getPrevAnnexPrice());
            // A null or empty previous annex hash becomes an empty string; otherwise the bytes are
            // sent as hex.
            byte[] fullPrevHash = dbRecord.getPrevAnnexHash();
            if (fullPrevHash != null && fullPrevHash.length > 0) {
                String prev_hash = Convert.toHexString(fullPrevHash);
                jObj.addProperty("prev_hash", prev_hash);
            } else {
                jObj.addProperty("prev_hash", "");
            }
            jObj.addProperty("boosties", dbRecord.getBoosties());
            jObj.addProperty("price_lvl", dbRecord.getPriceLvl());
            if (dbRecord.getPos()!=null) {
                jObj.addProperty("pos", dbRecord.getPos());
            } else {
                jObj.addProperty("pos", (Integer)0);
            }
            if (dbRecord.getNeg()!=null) {
                jObj.addProperty("neg", dbRecord.getNeg());
            } else {
                jObj.addProperty("neg", (Integer)0);
            }
            if (dbRecord.getNeu()!=null) {
                jObj.addProperty("neu", dbRecord.getNeu());
            } else {
                jObj.addProperty("neu", (Integer)0);
            }
            if (dbRecord.getLastUpdateH()!=null) {
                jObj.addProperty("last_update_h", dbRecord.getLastUpdateH());
            } else {
                jObj.addProperty("last_update_h", (Integer)0);
            }
            // id_type is fixed at 0 for naplex rows, while processAPLEX sends the stored id_type.
            jObj.addProperty("id_type", (Integer)0);
            jObj.addProperty("text", dbRecord.getAnblstr());
            // sponsored_by, parent and owned_by are left out when null or 0.
            if (dbRecord.getSponsoredBy()!=null && dbRecord.getSponsoredBy()!=0) {
                jObj.addProperty("sponsored_by", Convert.toUnsignedLong(dbRecord.getSponsoredBy()));
            }
            if (dbRecord.getBe()!=null && dbRecord.getBe()!=0) {
                jObj.addProperty("parent", Convert.toUnsignedLong(dbRecord.getBe()));
            }
            if (dbRecord.getOwnedBy()!=null && dbRecord.getOwnedBy()!=0) {
                jObj.addProperty("owned_by", Convert.toUnsignedLong(dbRecord.getOwnedBy()));
            }
            // These two keys sit beside status and result rather than inside result, so clients
            // must read them from the top level.
            jsonResp.addProperty("ntype",dbRecord.getNtype());
            jsonResp.addProperty("origin",dbRecord.getOrigin());
            jsonResp.add("result", jObj);
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.addProperty("results",1);
            jsonResp.addProperty("block_height",h);
        } else {
            // no record, still send the current block height
            jsonResp.addProperty("block_height",h);
            jsonResp.addProperty("result","");
            jsonResp.add("status", new JsonPrimitive("good"));
            jsonResp.addProperty("results",0);
        }
        return jsonResp;
    }

    /**
     * Lists raw relons records under result only, with no status, results or height. Rows with a
     * null txid are dropped. For ToA target types, a null ToA is accepted only when to_type is 4
     * and ToS is present, in which case ToS is sent; any other such row is dropped. Non-ToA
     * targets send ToS even when it is null. The list must be non-null.
     */
    public static JsonElement processRelonsRecord(ArrayList<RelonsRecord> relons) {
        JsonObject jsonResp = new JsonObject();
        JsonArray jsonArr = new JsonArray();
        for (RelonsRecord r : relons) {
            JsonObject jObj = new JsonObject();
            Long test = r.getTransactionId();
            if (test == null) {
                continue;
            }
            jObj.addProperty("txid", Convert.toUnsignedLong(test));
            jObj.addProperty("type",r.getType());
            jObj.addProperty("from_nid",Convert.toUnsignedLong(r.getFromNid()));
            jObj.addProperty("reln",Convert.toUnsignedLong(r.getReln()));
            byte to_type = r.getToType();
            jObj.addProperty("to_type",to_type);
            if (Consts.isToA__Type(to_type)) {
                if (r.getToA()==null) {
                    if (r.getToType()!=(byte)4 || r.getToS() == null) {
                        // no good.
                        continue;
                    }
                    jObj.addProperty("to_s", r.getToS());
                } else {
                    jObj.addProperty("to_s",Convert.toUnsignedLong(r.getToA()));
                }

            } else {
                String to_s = r.getToS();
                jObj.addProperty("to_s",to_s);
            }
            jObj.addProperty("time",r.getHeight());
            jsonArr.add(jObj);
        }
        jsonResp.add("result", jsonArr);
        return jsonResp;
    }

    /**
     * Single-record form of the list builder. An accepted record is wrapped under result. A
     * rejected one is returned as the inner object itself, with no result wrapper: it is empty
     * when txid is null, or holds txid through to_type when the ToA check fails, so callers must
     * test for the result key.
     */
    public static JsonElement processRelonsRecord(RelonsRecord r) {
        JsonObject jsonResp = new JsonObject();
        JsonObject jObj = new JsonObject();
        Long test = r.getTransactionId();
        if (test == null) {
            return jObj;
        }
        jObj.addProperty("txid", Convert.toUnsignedLong(test));
        jObj.addProperty("type",r.getType());
        jObj.addProperty("from_nid",Convert.toUnsignedLong(r.getFromNid()));
        jObj.addProperty("reln",Convert.toUnsignedLong(r.getReln()));
        byte to_type = r.getToType();
        jObj.addProperty("to_type",to_type);
        if (Consts.isToA__Type(to_type)) {
            if (r.getToA()==null) {
                if (r.getToType()!=(byte)4 || r.getToS() == null) {
                    // no good.
                    return jObj;
                }
                jObj.addProperty("to_s", r.getToS());
            } else {
                jObj.addProperty("to_s",Convert.toUnsignedLong(r.getToA()));
            }
        } else {
            String to_s = r.getToS();
            jObj.addProperty("to_s",to_s);
        }
        jObj.addProperty("time",r.getHeight());
        jsonResp.add("result", jObj);
        return jsonResp;
    }

    /**
     * List form of processNAPLEX. On each row, only freeze and prev_hash get defaults (0 and an
     * empty string). annies_in, fire, pos, neg, neu and last_update_h pass through, so nulls
     * become JSON null, where the single-row form sends 0. ntype and origin go on each row. A null
     * collection yields an empty array with results 0 and the block height, which is read before
     * the loop.
     */
    public static JsonElement processNAPLEXes(Collection<NaplexRecord> dbRecords) {
        JsonObject jsonResp = new JsonObject();

        JsonArray jsonArr = new JsonArray();

        int h = ANNE.getHeight();
        if (dbRecords!=null) {
            for (NaplexRecord nr : dbRecords) {
                Long id = nr.getNid();
                JsonObject jObj = new JsonObject();
                jObj.addProperty("id", Convert.toUnsignedLong(id));
                jObj.addProperty("annies_in", nr.getAnniesIn());
                jObj.addProperty("fire", nr.getFire());
                jObj.addProperty("prev_annex_price", nr.getPrevAnnexPrice());
                if (nr.getFreeze()==null) {
                    jObj.addProperty("freeze",(Integer) 0);
                } else {
                    jObj.addProperty("freeze", nr.getFreeze());
                }

                byte[] fullPrevHash = nr.getPrevAnnexHash();
                if (fullPrevHash != null && fullPrevHash.length > 0) {
                    String prev_hash = Convert.toHexString(fullPrevHash);
                    jObj.addProperty("prev_hash", prev_hash);
                } else {
                    jObj.addProperty("prev_hash", "");
                }
                jObj.addProperty("boosties", nr.getBoosties());
                jObj.addProperty("price_lvl", nr.getPriceLvl());
                jObj.addProperty("pos", nr.getPos());
                jObj.addProperty("neg", nr.getNeg());
                jObj.addProperty("neu", nr.getNeu());
                jObj.addProperty("last_update_h", nr.getLastUpdateH());
                jObj.addProperty("id_type", (Integer)0);
                jObj.addProperty("text", nr.getAnblstr());
                if (nr.getSponsoredBy() != null && nr.getSponsoredBy() != 0) {
                    jObj.addProperty("sponsored_by", Convert.toUnsignedLong(nr.getSponsoredBy()));
                }
                if (nr.getBe() != null && nr.getBe() != 0) {
                    jObj.addProperty("parent", Convert.toUnsignedLong(nr.getBe()));
                }
                if (nr.getOwnedBy() != null && nr.getOwnedBy() != 0) {
                    jObj.addProperty("owned_by", Convert.toUnsignedLong(nr.getOwnedBy()));
                }
                jObj.addProperty("ntype",nr.getNtype());
                jObj.addProperty("origin",nr.getOrigin());

                jsonArr.add(jObj);
            }
        }
        jsonResp.addProperty("block_height",h);
        jsonResp.add("status", new JsonPrimitive("good"));
        jsonResp.add("result", jsonArr);
        jsonResp.addProperty("results",jsonArr.size());
        return jsonResp;
    }
}
