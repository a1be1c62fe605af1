/*
 * Looks up the LNot records linked to one nid and returns them in the JSON form built by
 * JsonHelper.processLNots. A nid that cannot be parsed gives an incorrect-parameter error response
 * rather than an exception.
 */
package anne.http.queries;

import anne.db.tables.records.LnotsRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.LnotHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetLnots extends APIServlet.JsonRequestHandler {

  public GetLnots() {
	super(new APITag[] { APITag.HYPERGRAPH }, "nid");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
  
	long nid = 0;
	
	try {
		nid = Conversions.getNid(req, "nid", true);
	} catch (ParameterException e) {
		// The parse failure is turned into an error body here, so nothing propagates to the
		// servlet.
		return AE_HTTP.ERROR_INCORRECT_REQUEST("nid parameter error", AE_HTTP.INCORRECT_PARAMETER);
	}

	Collection<LnotsRecord> dbRecords = LnotHelper.getLNots(nid);
	
    return JsonHelper.processLNots(dbRecords);
  }
}
