/*
 * Runs a text search that returns BelineRecords instead of NarrRecords: the optional class_nid and
 * the wvs list go to DBHelper.getTextMatch_BEM, and JsonHelper.processBelineForNids builds the
 * reply.
 */
package anne.http.queries;

import anne.db.tables.records.BelineRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class QueryForText_BEM extends APIServlet.JsonRequestHandler {
  public QueryForText_BEM() {
	  super(new APITag[] {APITag.HYPERGRAPH}, "text", "class_nid", "wvs");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	  String  text = ParameterParser.getString(req, "text", true);
	  // class_nid is read as optional, so be_nid can be null when it reaches getTextMatch_BEM; no
	  // height parameter is read by this handler.
	  Long be_nid = Conversions.getNid(req, "class_nid", false);
	  
	  String wvstring = req.getParameter("wvs");
	  List<Long> wvs = Conversions.getUnsignedLongListFromArrayString(wvstring);
	  
	  Collection<BelineRecord> dbRecords = DBHelper.getTextMatch_BEM(text, wvs,be_nid);
	  
	  return JsonHelper.processBelineForNids(dbRecords);
  }
}
