/*
 * Passes the raw name parameter to DBHelper.getLocationRecon and returns the matching records in
 * the JSON form built by JsonHelper.processRelons.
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

public final class GetLocationParts extends APIServlet.JsonRequestHandler {

  static String NAME_PARAMETER = "name";
  
  public GetLocationParts() {
    super(new APITag[] {APITag.HYPERGRAPH}, NAME_PARAMETER);
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
	
	// The value is neither trimmed nor null-checked here, so it reaches DBHelper exactly as sent.
	String name = req.getParameter(NAME_PARAMETER);
	
	Collection<NarrRecord> dbRecords = DBHelper.getLocationRecon(name);
	
    return JsonHelper.processRelons(dbRecords);
  }
}
