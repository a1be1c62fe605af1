/*
 * Serves a query for one nid's relation records: it reads the nid, height, sponsored, limit and
 * offset parameters, loads the matching NarrRecord rows through DBHelper.getAllMyStuff_SPandOB and
 * renders them with JsonHelper.processRelons. Only the nid gets its own error response here.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class getAllMyStuff_SPandOB extends APIServlet.JsonRequestHandler {

  public getAllMyStuff_SPandOB() {
    super(new APITag[] { APITag.HYPERGRAPH }, "nid", "height", "sponsored", "limit", "offset");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
    long nid=0;
    try {
      nid = Conversions.getNid(req, "nid", true);
    } catch (ParameterException e){
      // A nid that fails to parse ends the request here, before any of the other parameters are
      // read or the database is touched.
      return AE_HTTP.ERROR_INCORRECT_REQUEST("nid parameter error", AE_HTTP.INCORRECT_PARAMETER);
    }
    Integer height = Integer.valueOf(req.getParameter("height"));
    Boolean bDOSPONSORED = Conversions.getBoolean(req.getParameter("sponsored"));
    Integer limit = Integer.valueOf(req.getParameter("limit"));
    Integer offset = Integer.valueOf(req.getParameter("offset"));
    // The parsed values are passed on unchanged, so any meaning of zero or negative height, limit
    // or offset is up to DBHelper.
    Collection<NarrRecord> dbRecords = DBHelper.getAllMyStuff_SPandOB(nid, height, bDOSPONSORED, limit, offset);
    return JsonHelper.processRelons(dbRecords);
  }
}
