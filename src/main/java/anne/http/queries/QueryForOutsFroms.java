/*
 * Returns, as JSON, the records whose from nid is in a caller-given list, paged by limit and
 * offset through DBHelper.getAllOutsFroms_withlo.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * Selects for the from_nids themselves and not their schemas.
 *
 */
public final class QueryForOutsFroms extends APIServlet.JsonRequestHandler {
  public QueryForOutsFroms() {
	    super(new APITag[] {APITag.HYPERGRAPH}, "froms", "limit", "offset");
	  }  

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	  Collection<NarrRecord> dbRecords = null;
	  // The froms string is parsed as signed longs, unlike the unsigned parsing used for nid lists
	  // in QueryForRecents and QueryTosFromRelns.
	  List<Long> froms = Conversions.getSignedLongListFromArrayString(req.getParameter("froms"));
	  // Both limit and offset are required, because Integer.valueOf throws NumberFormatException
	  // on a missing or non-numeric value.
	  Integer limit = Integer.valueOf(req.getParameter("limit"));
	  Integer offset =Integer.valueOf( req.getParameter("offset"));
	  
	  dbRecords = DBHelper.getAllOutsFroms_withlo(froms, limit,offset);
	    
	  return JsonHelper.processRelons(dbRecords);
  }
}
