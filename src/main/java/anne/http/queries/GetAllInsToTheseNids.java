/*
 * Returns as JSON the narr records that DBHelper.getAllInsToTheseNids finds for a whole list of
 * node ids, all sent in the single to_nids parameter.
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

public final class GetAllInsToTheseNids extends APIServlet.JsonRequestHandler {

    static String TO_NIDS_PARAMETER = "to_nids";
 
  public GetAllInsToTheseNids() {
    super( new APITag[] {APITag.HYPERGRAPH}, TO_NIDS_PARAMETER);
  }
  
  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
      // The list arrives as one array string and goes through the signed-long list parser in
      // Conversions, not through getNid, so no ParameterException is raised here.
      List<Long> to_nids = Conversions.getSignedLongListFromArrayString(req.getParameter(TO_NIDS_PARAMETER));
      Collection<NarrRecord> dbRecords = DBHelper.getAllInsToTheseNids(to_nids);
      return JsonHelper.processRelons(dbRecords);
  }
}
