/*
 * Creates a keyless neuron linked by a class or instance relation, signed with a locally held
 * sender account, for loopback callers only. processRequest checks sender_nid and looks up its
 * seed, then parses reln and to. It rejects zero or unparsable values and any reln other than
 * Consts.NID_CLASS or Consts.NID_INST. ANNODE_TRANSACTIONS.makeKeylessNeuronFull does the work,
 * and the new nid is returned with status "good". Unlike the child relation handler, this one does
 * not catch exceptions.
 */
package anne.http.localhost_only;

import anne.AnneWallet.ANNODE_TRANSACTIONS;
import anne.AnneWallet.WalletAcct;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.CDEBUG;
import anne.utils.Consts;
import anne.utils.Conversions;

import brs.LegacyException;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class MakeKeylessNeuronLocalhostAdmin extends CreateTransaction {

    public MakeKeylessNeuronLocalhostAdmin(APITransactionManager apiTransactionManager) {
        super(new APITag[] {APITag.LOCALHOST_ONLY, APITag.ACCOUNTS, APITag.TRANSACTIONS, APITag.CREATE_TRANSACTION}, apiTransactionManager,new String[]{"sender_nid", "reln", "to"});
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
        if (LOCALHOSTONLY.isLocalRequest(req)) {
            CDEBUG.printf(CDEBUG.GREEN, "(SendAnneLocalhostAdmin) called locally");

            String senderNidlongstr = req.getParameter("sender_nid");
            if (senderNidlongstr == null) {
                JsonObject jo = new JsonObject();
                jo.addProperty("error", "no sender_nid specified");
                jo.addProperty("status", "bad");
                return jo;
            }

            NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
            String seed = null;
            // The seed lookup is keyed by the raw sender_nid string and happens before parsing, so
            // an unknown sender gets admin_error rather than a parse error.
            if (!npab.annodeHasSeed(senderNidlongstr)) {
                JsonObject jo = new JsonObject();
                jo.addProperty("admin_error", "sender nid not in passphrases");
                return jo;
            } else {
                seed = npab.getSeed(senderNidlongstr);
            }

            Long sender_nid = Conversions.getSignedLong(senderNidlongstr);
            if (sender_nid == null || sender_nid.equals(0L)) {
                JsonObject jo = new JsonObject();
                jo.addProperty("error", "problem with sender_nid");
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
            Long relnClassOrInstNid = Conversions.getSignedLong(relnnidlongstr);
            if (relnClassOrInstNid == null || relnClassOrInstNid.equals(0L) ) {
                JsonObject jo = new JsonObject();
                jo.addProperty("error", "problem with reln parameter");
                jo.addProperty("status", "bad");
                return jo;
            } else {
               // For example, a reln that parses to Consts.NID_CLASS or Consts.NID_INST passes,
               // and any other nonzero id is refused with status "bad".
               if (!Consts.NID_CLASS.equals(relnClassOrInstNid) && !Consts.NID_INST.equals(relnClassOrInstNid)) {
                   JsonObject jo = new JsonObject();
                   jo.addProperty("error", "reln here must be nid for inst or class");
                   jo.addProperty("status", "bad");
                   return jo;
               }
            }

            String tonidlongstr = req.getParameter("to");
            if (tonidlongstr == null) {
                JsonObject jo = new JsonObject();
                jo.addProperty("error", "no to specified");
                jo.addProperty("status", "bad");
                return jo;
            }

            // toA is parsed only to validate to. makeKeylessNeuronFull receives the original
            // string, not the parsed value.
            Long toA = Conversions.getSignedLong(tonidlongstr);
            if (toA == null || toA.equals(0L)) {
                JsonObject jo = new JsonObject();
                jo.addProperty("error", "problem with to parameter.  Must be a nidlongstr");
                jo.addProperty("status", "bad");
                return jo;
            }

            // The account object comes from the parsed sender id, and the seed looked up earlier
            // is passed alongside it.
            WalletAcct wa = new WalletAcct(sender_nid);

            ANNODE_TRANSACTIONS AT = new ANNODE_TRANSACTIONS();
            Long new_nid = AT.makeKeylessNeuronFull(wa, seed, relnClassOrInstNid, tonidlongstr);
            JsonObject jo = new JsonObject();
            // The signed long returned by makeKeylessNeuronFull is written through
            // Convert.toUnsignedLong, so the reply carries its unsigned form.
            jo.addProperty("new_nid", Convert.toUnsignedLong(new_nid));
            jo.addProperty("status", "good");
            return jo;

        } else {
            // Remote callers get admin_error without a status field, unlike the validation errors
            // above.
            JsonObject jo = new JsonObject();
            jo.addProperty("admin_error", "illegal attempt from non-localhost source");
            return jo;
        }
    }
}
