/*
 * Parses a node id, a type list and a height from the request and passes them to
 * FullNeuralDefinition.getFullDef, then renders the returned records as JSON. A bad nid is turned
 * into an incorrect-parameter error response rather than thrown.
 */
package anne.http.optional_queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.FullNeuralDefinition;
import anne.utils.JsonHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetBranch extends APIServlet.JsonRequestHandler {

  public GetBranch() {
    super(new APITag[] {APITag.MESSAGES}, "nid", "types", "height");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
    long nid = 0;
    try {
      nid = Conversions.getNid(req, "nid", true);
    } catch (ParameterException e) {
      return AE_HTTP.ERROR_INCORRECT_REQUEST("nid parameter error", AE_HTTP.INCORRECT_PARAMETER);
    }
    // Integer.valueOf throws NumberFormatException when height is missing or not numeric, and
    // unlike the nid error this is not caught here.
    Integer height = Integer.valueOf(req.getParameter("height"));
    Byte[] types = Conversions.getByteArrayFromSillyArrayString(req.getParameter("types"));
    // Copies the boxed type array into a list, which is passed to getFullDef alongside the array
    // itself.
    ArrayList<Byte> fix = new ArrayList<>();
    for (int b = 0; b < types.length; b++)
      fix.add(types[b]);

    Collection<NarrRecord> dbRecords = FullNeuralDefinition.getFullDef(nid, types, height, fix);

    return JsonHelper.processRelons(dbRecords);
  }

}
