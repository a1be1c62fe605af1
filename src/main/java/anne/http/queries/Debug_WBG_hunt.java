package anne.http.queries;

import anne.ANNE;
import anne.db.tables.Transaction;
import anne.db.tables.records.TransactionRecord;
import anne.http.APITag;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.tx.tx.selfrelons.SelfRelonTx;
import anne.utils.Conversions;
import anne.utils.DBHelper;

import brs.Account;
import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Hunts the wrongly built graph ("WBG"): walks the maker transactions (make global, make keyless,
 * announce custodial, make global location) between two heights and lists each one whose neuron,
 * the neuron's account or the maker relon is missing here. Each listed txid can then be repaired
 * with debug_WBG_hunt_revalidate_txid. Nothing is changed by the hunt itself. Date makers (whose
 * neuron is found by its date text, not by the txid) are listed only when their relon is missing.
 */
public final class Debug_WBG_hunt extends APIServlet.JsonRequestHandler {

  static String FROM_HEIGHT_PARAMETER = "from_height";
  static String TO_HEIGHT_PARAMETER = "to_height";

  /** How far back the hunt looks when no from_height is given, as the maker scan of validation. */
  private static final int DEFAULT_LOOKBACK = 20000;

  public Debug_WBG_hunt() {
    super(new APITag[] { APITag.DEBUG, APITag.HYPERGRAPH, APITag.UTILS }, FROM_HEIGHT_PARAMETER, TO_HEIGHT_PARAMETER);
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    int to_height = ANNE.getHeight();
    int from_height = Math.max(0, to_height - DEFAULT_LOOKBACK);
    try {
      if (req.getParameter(FROM_HEIGHT_PARAMETER) != null) {
        from_height = Integer.parseInt(req.getParameter(FROM_HEIGHT_PARAMETER));
      }
      if (req.getParameter(TO_HEIGHT_PARAMETER) != null) {
        to_height = Integer.parseInt(req.getParameter(TO_HEIGHT_PARAMETER));
      }
    } catch (NumberFormatException e) {
      JsonObject bad = new JsonObject();
      bad.addProperty("status", "fail");
      bad.addProperty("reason", "heights must be numbers");
      return bad;
    }
    final int from = from_height;
    final int to = to_height;
    byte self = SelfRelonTx.ANNE_TYPE.getType();
    byte child = ChildRelonTx.ANNE_TYPE.getType();

    List<TransactionRecord> makers = Db.useDSLContext((ctx) -> ctx.selectFrom(Transaction.TRANSACTION)
        .where(Transaction.TRANSACTION.HEIGHT.between(from, to))
        .and(Transaction.TRANSACTION.TYPE.eq(self).and(Transaction.TRANSACTION.SUBTYPE.in((byte) 1, (byte) 3, (byte) 14))
            .or(Transaction.TRANSACTION.TYPE.eq(child).and(Transaction.TRANSACTION.SUBTYPE.eq((byte) 3))))
        .orderBy(Transaction.TRANSACTION.HEIGHT)
        .fetch());

    JsonArray suspects = new JsonArray();
    for (TransactionRecord tr : makers) {
      Long txid = tr.getId();
      Long nid_emulated = Conversions.getSeededLongFromAnotherLong(txid);
      boolean relonMissing = DBHelper.getRelon(txid) == null;
      boolean byTxid = !(tr.getType() == self && tr.getSubtype() == 1);
      boolean acctMissing = byTxid && Account.getAccount(nid_emulated) == null;
      boolean neuronMissing = byTxid && DBHelper.getNeuron(nid_emulated) == null;
      if (!relonMissing && !acctMissing && !neuronMissing) {
        continue;
      }
      JsonObject s = new JsonObject();
      s.addProperty("txid", Conversions.getUnsignedString(txid));
      s.addProperty("height", tr.getHeight());
      s.addProperty("subtype", tr.getSubtype());
      s.addProperty("nid", Conversions.getUnsignedString(nid_emulated));
      s.addProperty("missing_relon", relonMissing);
      s.addProperty("missing_acct", acctMissing);
      s.addProperty("missing_neuron", neuronMissing);
      suspects.add(s);
    }

    JsonObject jsonResp = new JsonObject();
    jsonResp.addProperty("status", "ok");
    jsonResp.addProperty("from_height", from);
    jsonResp.addProperty("to_height", to);
    jsonResp.addProperty("makers_checked", makers.size());
    jsonResp.addProperty("suspects_found", suspects.size());
    jsonResp.add("suspects", suspects);
    jsonResp.addProperty("fix_with", "debug_WBG_hunt_revalidate_txid");
    return jsonResp;
  }
}
