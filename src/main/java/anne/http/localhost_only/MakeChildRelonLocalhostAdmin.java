/*
 * Builds, signs and broadcasts a child relation transaction on behalf of a locally held account,
 * reachable only from loopback. processRequest validates parameters in a fixed order and returns
 * the first problem as a JSON error. The sender's seed comes from NetworkParametersAnneBase. A
 * type 1 request whose reln is the name nid goes through buildChildNameRelon and signAndSendTX,
 * and every other request goes through buildSignAndSendStandardChildRelon. Any exception thrown
 * inside is turned into an error object carrying its toString.
 */
package anne.http.localhost_only;

import anne.ANNE;
import anne.AnneWallet.ANNODE_TRANSACTIONS;
import anne.AnneWallet.WalletAcct;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.NEURONCACHE;
import anne.utils.exceptions.AE_HTTP;

import brs.Account;
import brs.LegacyException;
import brs.Transaction;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class MakeChildRelonLocalhostAdmin  extends CreateTransaction {

    public MakeChildRelonLocalhostAdmin(APITransactionManager apiTransactionManager) {
        // These are the parameter names the handler declares. amountNQT is read later through
        // ParameterParser.getAmountNQT.
        super(new APITag[] {APITag.LOCALHOST_ONLY, APITag.ADMIN, APITag.ACCOUNTS, APITag.TRANSACTIONS, APITag.CREATE_TRANSACTION}, apiTransactionManager,new String[]{"sender_nid", "from",  "type", "reln", "to_type", "to", "amountNQT"});
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
        try {
            if (LOCALHOSTONLY.isLocalRequest(req)) {
                CDEBUG.printf(CDEBUG.GREEN, "(MakeChildRelonLocalhostAdmin) called locally");

                String senderNidlongstr = req.getParameter("sender_nid");
                if (senderNidlongstr == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error", "no sender_nid specified");
                    jo.addProperty("status", "bad");
                    return jo;
                }
                String seed = null;

                NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
                // The seed check uses the raw sender_nid string before it is parsed. An id absent
                // from the stored passphrases is therefore rejected with admin_error before any
                // numeric validation.
                if (!npab.annodeHasSeed(senderNidlongstr)) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("admin_error", "sender nid not in passphrases");
                    return jo;
                } else {
                    seed = npab.getSeed(senderNidlongstr);
                }
                // Both a null result from getSignedLong and a zero value count as invalid, here
                // and again for from and reln.
                Long sender_nid = Conversions.getSignedLong(senderNidlongstr);
                if (sender_nid == null || sender_nid.equals(0L)) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error", "problem with sender_nid");
                    jo.addProperty("status", "bad");
                    return jo;
                }
                String fromNidlongstr = req.getParameter("from");
                if (fromNidlongstr == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error", "no from specified");
                    jo.addProperty("status", "bad");
                    return jo;
                }
                Long from_nid = Conversions.getSignedLong(fromNidlongstr);
                if (from_nid == null || from_nid.equals(0L)) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error", "problem with from_nid");
                    jo.addProperty("status", "bad");
                    return jo;
                }

                String relnnidlongstr = req.getParameter("reln");
                if (relnnidlongstr == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error", "no sender nid specified");
                    jo.addProperty("status", "bad");
                    return jo;
                }
                Long reln = Conversions.getSignedLong(relnnidlongstr);
                if (reln == null || reln == 0L || reln.equals(0L)) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error", "problem with reln parameter");
                    jo.addProperty("status", "bad");
                    return jo;
                }

                String tostring = req.getParameter("to");
                if (tostring == null) {
                    JsonObject jo = new JsonObject();
                    jo.addProperty("error", "no to specified");
                    jo.addProperty("status", "bad");
                    return jo;
                }
                // type decides the name shortcut below. to_type 1 marks to as a neuron id, which
                // is then parsed and checked for existence. Any other to_type passes to as a plain
                // string and leaves to_a null.
                byte type = ParameterParser.getByte(req, "type", true);
                byte to_type = ParameterParser.getByte(req, "to_type", true);
                Long to_a = null;
                if (to_type == 1) {
                    to_a = Conversions.getSignedLong(tostring);
                    //if not in cache, not a valid newacct and no such account, need to reject
                    if (NEURONCACHE.getNeuron(to_a) == null && !ANNE.getBlockchainProcessor().isValidNewAcct(tostring) && Account.getAccount(to_a) == null) {
                        return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("You cannot reference a neuron " + tostring + " that doesn't exist.");
                    }
                }

                long annies = ParameterParser.getAmountNQT(req);

                ANNODE_TRANSACTIONS AT = new ANNODE_TRANSACTIONS();

                // WalletAcct is built from the parsed sender id, while the seed fetched earlier is
                // what gets passed for signing.
                WalletAcct wa = new WalletAcct(sender_nid);

                if (type == 1) {
                    // For example, type 1 with reln equal to Consts.NID_NAME builds a name
                    // relation from from to the to string and sends it at once. Type 1 with any
                    // other reln falls through to the standard path.
                    if (reln.equals(Consts.NID_NAME)) {
                        Transaction t = AT.buildChildNameRelon(wa, from_nid, Consts.NID_NAME, tostring);
                        JsonObject resultJO = AT.signAndSendTX(seed, t);
                        return resultJO;
                    }
                }

                // annies, to_type and to_a are used only on this path; the name shortcut above
                // ignores them.
                JsonObject resultJO = AT.buildSignAndSendStandardChildRelon(seed, wa, from_nid, type, reln, to_type, tostring, to_a, annies);
                return resultJO;

            } else {
                JsonObject jo = new JsonObject();
                jo.addProperty("admin_error", "illegal attempt from non-localhost source");
                return jo;
            }
        }catch(Exception e){
            JsonObject jo = new JsonObject();
            jo.addProperty("error", e.toString());
            jo.addProperty("status", "bad");
            return jo;
        }
    }
}
