/*
 * Serves a hypergraph query that reads two node ids, to_nid and reln, and returns as JSON the narr
 * records that DBHelper.getAllFromNeuronRelons finds for them. A bad id makes getNid throw
 * ParameterException, which leaves this method.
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

import javax.servlet.http.HttpServletRequest;

public final class GetAllFromNeuronRelonsGeneric extends APIServlet.JsonRequestHandler {

    /**
     * These constants name both the parameters registered with the superclass and the ones read in
     * processRequest, so the two stay in step.
     */
    static String TO_NID_PARAMETER = "to_nid";
    static String RELN_PARAMETER = "reln";
  
  public GetAllFromNeuronRelonsGeneric() {
    super( new APITag[] {APITag.HYPERGRAPH}, TO_NID_PARAMETER, RELN_PARAMETER);
  }
  
  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
      Long to_nid = Conversions.getNid(req, TO_NID_PARAMETER, true);
      Long reln_nid = Conversions.getNid(req, RELN_PARAMETER, true);
      // DBHelper takes the relation id first and the target id second, the reverse of the order in
      // which the parameters are declared.
      Collection<NarrRecord> dbRecords = DBHelper.getAllFromNeuronRelons(reln_nid, to_nid);
      return JsonHelper.processRelons(dbRecords);
  }
}
