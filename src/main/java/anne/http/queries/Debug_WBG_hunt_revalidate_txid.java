/*
 * Looks up a stored transaction by id, admits only maker-style relon transactions, and replays it
 * to rebuild whichever of its account, neuron or relon records are missing. The id is parsed, the
 * raw row is fetched with jOOQ, and the row is loaded into a transaction object whose type and
 * subtype decide whether to go on. The neuron id comes from the txid, or from the relon's date
 * string for make-date relons. Whether the account, the neuron and the relon row exist picks one
 * of three Fromception replays. Each replay runs inside a stores transaction: it is committed only
 * when the replay returns an empty string, and ended on both the failure and the success path,
 * with the matching OPT_TRACK counter bumped on success.
 */
package anne.http.queries;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.db.tables.Transaction;
import anne.db.tables.records.RelonsRecord;
import anne.db.tables.records.TransactionRecord;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.NeuronDate;
import anne.peer.Peers;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.tx.tx.selfrelons.SelfRelonTx;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.Fromception;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.TransactionType;
import brs.db.sql.Db;
import brs.db.store.Dbs;
import brs.db.store.Stores;
import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

import org.jooq.SelectConditionStep;

public final class Debug_WBG_hunt_revalidate_txid extends APIServlet.JsonRequestHandler {

  /**
   * Parameter name, also passed to the superclass constructor as the one parameter this handler
   * declares.
   */
  static String TXID_PARAMETER = "txid";

  public Debug_WBG_hunt_revalidate_txid() {
    super(new APITag[] { APITag.DEBUG, APITag.HYPERGRAPH, APITag.UTILS }, TXID_PARAMETER);
  }

  @SuppressWarnings("unused")
  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    String txid_str = req.getParameter(TXID_PARAMETER);
    // Turns the text id into the signed long form that the TRANSACTION.ID column is compared
    // against.
    Long txid = Conversions.getSignedLong(txid_str);

    // jOOQ's fetchOne gives null when no row matches, which the next check turns into a "fail"
    // response.
    TransactionRecord TR = Db.useDSLContext((ctx) -> {
      SelectConditionStep<TransactionRecord> request = ctx.selectFrom(Transaction.TRANSACTION)
          .where(Transaction.TRANSACTION.ID.eq(txid));
      return request.fetchOne();
    });

    JsonObject jsonResp = new JsonObject();

    if (TR == null) {
      jsonResp.addProperty("status", "fail");
      jsonResp.addProperty("reason", "trasactionRecord not found for " + txid_str);
      return jsonResp;
    }

    Dbs dbs = Db.getDbsByDatabaseType();
    brs.Transaction TX;
    try {
      // Builds the full transaction object from the raw row. A ValidationException is reported
      // with the same "not found" reason plus the exception message.
      TX = dbs.getTransactionDb().loadTransaction(TR);
      if (TX == null) {
        jsonResp.addProperty("status", "fail");
        jsonResp.addProperty("reason", "db transaction not found for " + txid_str);
        return jsonResp;
      }
    } catch (LegacyException.ValidationException e) {
      e.printStackTrace();
      jsonResp.addProperty("status", "fail");
      jsonResp.addProperty("reason", "db transaction not found for " + txid_str);
      jsonResp.addProperty("error", e.getMessage());
      return jsonResp;
    }

    TransactionType tt = TX.getType();
    Attachment attachment = TX.getAttachment();

    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    npab.scatLog("Debug_WBG_hunt_revalidate_txid " + TX.getId());

    // Self-relon subtypes 3, 1 and 14 pass, and subtype 0 passes only when its reln is a race
    // relon. Any other self-relon subtype is refused. Transactions of other types skip this gate,
    // except child relons, which are checked next.
    if (attachment.getTransactionType().getType() == SelfRelonTx.ANNE_TYPE.getType()) {
      if (tt.getSubtype() == 3
          || tt.getSubtype() == 1
          || tt.getSubtype() == 14) {
        // maker subtypes are accepted as they are
      } else if (tt.getSubtype() == 0 && Consts2.isRace(((SelfRelonAttachment) attachment).getReln())) {
        // subtype 0 is only accepted for race relons
      } else {
        jsonResp.addProperty("status", "fail");
        jsonResp.addProperty("reason", "this function is only intended for maker tx revalidation");
        return jsonResp;
      }

    } else if (attachment.getTransactionType().getType() == ChildRelonTx.ANNE_TYPE.getType()) {

      // Child-relon transactions are accepted only with subtype 3.
      if (tt.getSubtype() != 3) {
        jsonResp.addProperty("status", "fail");
        jsonResp.addProperty("reason", "this function is only intended for maker tx revalidation");
        return jsonResp;
      }
    }

    // Derives from the txid the neuron id that a maker transaction is expected to have created.
    // Debug_checkTXID uses the same derivation for its emulated_nid.
    Long nid_emulated = Conversions.getSeededLongFromAnotherLong(txid);

    BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();
    Fromception fc = new Fromception(Peers.timeService);

    // With no account under the derived id, both the account and the neuron are rebuilt.
    Account acct = Account.getAccount(nid_emulated);

    if (acct == null) {
      // re revision neuron and acct

      Stores stores = ANNE.getStores();
      // The replay's writes go into this stores transaction. If the replay reports an error, the
      // transaction is ended without a commit.
      stores.beginTransaction();

      // A non-empty string is the failure reason. An empty string means the replay succeeded.
      String revalidated = fc.revalidateHistoricTX_accoundAndNeuron(txid);
      if (revalidated.length() > 0) {
        jsonResp.addProperty("status", "fail");
        jsonResp.addProperty("reason", revalidated);
        stores.endTransaction();
        return jsonResp;
      }

      npab.scatLog("recommit historic TXs to rebuild missing acct and neuron.");
      // Records that both an account and a neuron were recreated.
      BPI.OPT_TRACK.addRecreatedAcctFix();
      BPI.OPT_TRACK.addRecreatedNeuronFix();
      stores.commitTransaction();
      stores.endTransaction();

      jsonResp.addProperty("status", "re-created neuron and acct records");
      jsonResp.addProperty("nid", nid_emulated.toString());
      jsonResp.addProperty("unsigned_nid", Conversions.getUnsignedString(nid_emulated));

    } else {
      // The account exists. Only subtypes 1 and 0 carry a SelfRelonAttachment whose reln and to_s
      // can redirect the neuron id. For other subtypes both stay null and the derived id is kept.
      Long reln = null;
      String to_s = null;
      if (tt.getSubtype() == 1) {
        SelfRelonAttachment relon = (SelfRelonAttachment) attachment;
        reln = relon.getReln();
        to_s = relon.getToS();
      } else if (tt.getSubtype() == 0) {
        SelfRelonAttachment relon = (SelfRelonAttachment) attachment;
        reln = relon.getReln();
        // Repeats the race check, because this branch does not rely on the earlier gate.
        if (!Consts2.isRace(reln)) {
          jsonResp.addProperty("status", "fail");
          jsonResp.addProperty("reason", "this function is only intended for maker tx revalidation");
          return jsonResp;
        }
        to_s = relon.getToS();
      }
      // When reln is null, equals gives false. For a make-date relon, the neuron is keyed by its
      // date string, so its id is looked up through NeuronDate instead of derived from the txid.
      if (to_s != null && Consts.NID_MAKE_DATE.equals(reln)) {
        // to_s is assigned more than once, so it is not effectively final. The lambda needs this
        // final copy.
        String lookup_to_s = to_s;
        nid_emulated = Db.useDSLContext((ctx) -> {
          Long l = NeuronDate.getDateByString(ctx, lookup_to_s);
          return l;
        });
      }
      
      // The neuron exists. If the relon row exists as well, nothing is done. Otherwise only the
      // transaction itself is replayed to restore the relon.
      if (DBHelper.getNeuron(nid_emulated) != null) {
        RelonsRecord rr = DBHelper.getRelon(txid);
        if (rr != null) {
          // everything is complete, neuron and make relon both exist.
          jsonResp.addProperty("status", "not needed");
          jsonResp.addProperty("reason",
              "txid exists, and acct and neuron " + nid_emulated.toString() + " created from txid "+txid+" already exist");
          jsonResp.addProperty("nid", nid_emulated.toString());
          jsonResp.addProperty("unsigned_nid", Conversions.getUnsignedString(nid_emulated));
          return jsonResp;
        } else {
          // missing relon tx while maker tx exist.
          Stores stores = ANNE.getStores();
          stores.beginTransaction();

          // Replays only the transaction, leaving the existing account and neuron as they are.
          String revalidated = fc.revalidateHistoricTX_only(txid);
          if (revalidated.length() > 0) {
            jsonResp.addProperty("status", "fail");
            jsonResp.addProperty("reason", revalidated);
            stores.endTransaction();
            return jsonResp;
          }

          npab.scatLog("recommit historic TX.");
          BPI.OPT_TRACK.addMissingRelon();
          stores.commitTransaction();
          stores.endTransaction();

          jsonResp.addProperty("status", "re-added missing relon " + txid.toString());
          jsonResp.addProperty("nid", nid_emulated.toString());
          jsonResp.addProperty("unsigned_nid", Conversions.getUnsignedString(nid_emulated));
          return jsonResp;
        }
      }
      // re-revision thie neuron because it does not exist but acct does

      Stores stores = ANNE.getStores();
      // Reached when the account exists but no neuron does under the resolved id, so only the
      // neuron is rebuilt.
      stores.beginTransaction();

      // Same contract as the other replays: an empty string means success, and anything else is
      // returned as the reason.
      String revalidated = fc.revalidateHistoricTX_makeNeuronOnly(txid);
      if (revalidated.length() > 0) {
        jsonResp.addProperty("status", "fail");
        jsonResp.addProperty("reason", revalidated);
        stores.endTransaction();
        return jsonResp;
      }

      npab.scatLog("recommit historic TXs to rebuild missing neuron.");
      BPI.OPT_TRACK.addRecreatedNeuronFix();
      stores.commitTransaction();
      stores.endTransaction();

      // Both the signed and the unsigned form of the neuron id are returned so the caller can
      // match either representation.
      jsonResp.addProperty("status", "re-created neuron record");
      jsonResp.addProperty("nid", nid_emulated.toString());
      jsonResp.addProperty("unsigned_nid", Conversions.getUnsignedString(nid_emulated));
    }

    return jsonResp;
  }

}
