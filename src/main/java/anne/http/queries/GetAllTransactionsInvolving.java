/*
 * Returns the transaction records that TransactionHelper.getAllMyRealTransactions finds for one
 * node and a db_id, formatted together with the current blockchain height. A bad nid yields an
 * incorrect-request error reply.
 */
package anne.http.queries;

import anne.ANNE;
import anne.db.tables.records.TransactionRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.TransactionHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetAllTransactionsInvolving extends APIServlet.JsonRequestHandler {

	private final static String DB_ID_PARAMETER = "db_id";

  public GetAllTransactionsInvolving() {
    super( new APITag[] {APITag.HYPERGRAPH}, "nid", DB_ID_PARAMETER);
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
      
      // The catch branch returns, so the query only ever sees a parsed nid, never this 0.
      long nid = 0L;
      try {
    	  nid = Conversions.getNid(req, "nid", true);
      } catch (ParameterException e) {
         return AE_HTTP.ERROR_INCORRECT_REQUEST("nid parameter error", AE_HTTP.INCORRECT_PARAMETER);
      }
      // db_id is parsed as an int and then widened, so only values in int range are accepted: "42"
      // becomes 42L, while "3000000000" or a missing parameter throws NumberFormatException.
      Long db_id = (long)Integer.valueOf(req.getParameter(DB_ID_PARAMETER)).intValue();
      
      Collection<TransactionRecord> dbRecords = TransactionHelper.getAllMyRealTransactions(nid, db_id);
      // The height is read after the query and passed alongside the records to
      // processTransactions.
      Integer h = ANNE.getBlockchain().getHeight();
      return JsonHelper.processTransactions(dbRecords, h);
  }   
}
