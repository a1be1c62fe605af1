/*
 * Lists naplex records of a class, filtered by sponsor nid and paged by limit and offset. Both
 * paging values fall back to defaults when absent or non-numeric and are then clamped, before
 * NeuronHelper runs the query and JsonHelper formats the records.
 */
package anne.http.queries;

import anne.db.tables.records.NaplexRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.NeuronHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetNaplexByClass extends APIServlet.JsonRequestHandler {

  public static String SPONSORED_BY_PARAMETER = "sponsored_by";
  public static String CLASS_NID_PARAMETER = "class_nid";
  public static String LIMIT_PARAMETER = "limit";
  public static String OFFSET_PARAMETER = "offset";
  
  public GetNaplexByClass() {
    super(new APITag[] {APITag.HYPERGRAPH}, SPONSORED_BY_PARAMETER, CLASS_NID_PARAMETER, LIMIT_PARAMETER, OFFSET_PARAMETER);
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

	  // The limit defaults to 2000 and is clamped to 0..2000, e.g. 5000 becomes 2000 and -3
	  // becomes 0.
	  Integer limit = Math.max(0, Math.min(2000, parseIntParameter(req, LIMIT_PARAMETER, 2000)));
	  // The offset defaults to 0 and has no upper cap, but negatives become 0, e.g. -10 becomes 0.
	  Integer offset = Math.max(0, parseIntParameter(req, OFFSET_PARAMETER, 0));
	  
	  // ParameterException from either nid parse is not caught and leaves processRequest.
	  Long sponsor_nid = Conversions.getNid(req, SPONSORED_BY_PARAMETER, true);
	  Long class_nid = Conversions.getNid(req, CLASS_NID_PARAMETER, true);

	  Collection<NaplexRecord> ApplexRecords = NeuronHelper.getNAPLEXClass(sponsor_nid, class_nid, limit, offset);
	  
	  System.out.println("got " + ApplexRecords.size() + " records");
	  
	  return JsonHelper.processNAPLEXes(ApplexRecords);
  }

  /**
   * Integer.parseInt throws NumberFormatException on null, so both a missing and a malformed value
   * yield the default.
   */
  private static int parseIntParameter(HttpServletRequest req, String name, int defaultValue) {
	  try {
		  return Integer.parseInt(req.getParameter(name));
	  } catch (NumberFormatException e) {
		  return defaultValue;
	  }
  }
}
