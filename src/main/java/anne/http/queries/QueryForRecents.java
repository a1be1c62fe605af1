/*
 * Serves MESSAGES-tagged requests for recent records. Class nids are parsed as unsigned longs and
 * handed to DBHelper.getRecents with height and max_results, and the resulting records are
 * rendered by JsonHelper.processRelons.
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

public final class QueryForRecents extends APIServlet.JsonRequestHandler {
  public QueryForRecents() {
	    super(new APITag[] {APITag.MESSAGES}, "class_nids",  "height", "max_results");
	  }  

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	  String class_nids = req.getParameter("class_nids");
	  List<Long> classnidslist = Conversions.getUnsignedLongListFromArrayString(class_nids);
	  Integer height =Integer.valueOf(req.getParameter("height"));
	  // height and max_results must both be numbers; a missing one makes Integer.valueOf throw
	  // NumberFormatException.
	  Integer max_results =Integer.valueOf( req.getParameter("max_results"));

	  Collection<NarrRecord> dbRecords = DBHelper.getRecents(classnidslist, height, max_results);
	  return JsonHelper.processRelons(dbRecords);
  }
}
