/*
 * Returns as JSON the narr records that DBHelper.getAllMyNeurons finds for one user node at a
 * given height, passing along a sponsored flag. A bad nid yields an incorrect-request error reply,
 * while a bad height is not caught.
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

/**
 * given a user API call, we return JSON for the narr records
 * specific to that user
 *
 */
public final class GetAllNeuronsFor extends APIServlet.JsonRequestHandler {

  public GetAllNeuronsFor() {
    super( new APITag[] {APITag.HYPERGRAPH}, "nid", "height", "sponsored");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {

      // The catch branch returns, so the query only ever sees a successfully parsed nid, never
      // this 0.
      long nid = 0L;
      try {
    	  nid = Conversions.getNid(req, "nid", true);
      } catch (ParameterException e) {
         return AE_HTTP.ERROR_INCORRECT_REQUEST("nid parameter error", AE_HTTP.INCORRECT_PARAMETER);
      }
    // A missing or non-numeric height makes Integer.valueOf throw NumberFormatException.
    Integer height = Integer.valueOf(req.getParameter("height"));
    // The sponsored text is turned into a Boolean by Conversions.getBoolean and handed to the
    // query as it is.
    Boolean bDOSPONSORED = Conversions.getBoolean(req.getParameter("sponsored"));

    Collection<NarrRecord> dbRecords = DBHelper.getAllMyNeurons(nid, height, bDOSPONSORED);

    return JsonHelper.processRelons(dbRecords);
  }
}
