/*
 * Returns as JSON one page of narr records from DBHelper.getAllPreloaded, chosen by limit and
 * offset alone, since no node id is read.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetAllPreloads extends APIServlet.JsonRequestHandler {

  public GetAllPreloads() {
    super( new APITag[] {APITag.HYPERGRAPH}, "limit", "offset");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
      // Both values must be present decimal integers, or Integer.valueOf throws
      // NumberFormatException, which is not caught because this method declares no checked
      // exception.
      Integer limit = Integer.valueOf(req.getParameter("limit"));
      Integer offset = Integer.valueOf(req.getParameter("offset"));

    Collection<NarrRecord> dbRecords = DBHelper.getAllPreloaded(limit, offset);

    return JsonHelper.processRelons(dbRecords);
  }
}
