/*
 * Returns the payment relon records that DBHelper.getAllPayments finds for one node, given a
 * height and paged by limit and offset. They are formatted by processPaymentRelons rather than by
 * the plain relon formatter.
 */
package anne.http.queries;

import anne.db.tables.records.RelonsPaymentRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetAllPayments extends APIServlet.JsonRequestHandler {

  public GetAllPayments() {
    super( new APITag[] {APITag.HYPERGRAPH}, "nid", "height", "limit", "offset");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
      Long to_nid = Conversions.getNid(req, "nid", true);
      // All three numbers must be present decimal integers, or Integer.valueOf throws
      // NumberFormatException, which is not caught here. A bad nid surfaces as ParameterException
      // instead.
      Integer height = Integer.valueOf(req.getParameter("height"));
      Integer limit = Integer.valueOf(req.getParameter("limit"));
      Integer offset = Integer.valueOf(req.getParameter("offset"));
      
      Collection<RelonsPaymentRecord> dbRecords = DBHelper.getAllPayments(to_nid, height, limit, offset);
      return JsonHelper.processPaymentRelons(dbRecords);
  }
}
