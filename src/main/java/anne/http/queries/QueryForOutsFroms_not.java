/*
 * Looks up the records for a list of from nids with DBHelper.getRelonsByFromsNotSchemas, given
 * type bytes and a height, and returns them as JSON.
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

public final class QueryForOutsFroms_not extends APIServlet.JsonRequestHandler {
  public QueryForOutsFroms_not() {
	    super(new APITag[] {APITag.HYPERGRAPH}, "froms", "types", "height");
	  }  

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	  List<Long> froms = Conversions.getSignedLongListFromArrayString(req.getParameter("froms"));
	  // Unlike QueryForOuts_not, an empty types array is not special-cased here and goes straight
	  // to the not-schemas query.
	  Byte [] types = Conversions.getByteArrayFromSillyArrayString(req.getParameter("types"));
	  Integer height =Integer.valueOf( req.getParameter("height"));
	  
	  Collection<NarrRecord> dbRecords = DBHelper.getRelonsByFromsNotSchemas(froms, types, height);
	  return JsonHelper.processRelons(dbRecords);
  }
}
