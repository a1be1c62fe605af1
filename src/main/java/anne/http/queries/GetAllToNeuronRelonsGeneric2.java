/*
 * Returns as JSON the narr records that DBHelper.getAllToNeuronRelons2 finds for a list of node
 * ids and a single relation id.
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

/**
 * We retrieve and process relons to a list of nids
 * for a given reln
 *
 */
public final class GetAllToNeuronRelonsGeneric2 extends APIServlet.JsonRequestHandler {
    
  
  public GetAllToNeuronRelonsGeneric2() {
    super( new APITag[] {APITag.HYPERGRAPH}, "nids", "reln");
  }
  
  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	  // The nids list is parsed with the unsigned-long list parser, whereas the single relation id
	  // goes through getNid like single ids elsewhere.
	  List<Long> nids = Conversions.getUnsignedLongListFromArrayString(req.getParameter("nids"));
      // A bad relation id makes getNid throw ParameterException, which leaves this method before
      // the query.
      Long reln_nid = Conversions.getNid(req, "reln", true);
      Collection<NarrRecord> dbRecords = DBHelper.getAllToNeuronRelons2(nids, reln_nid);
      return JsonHelper.processRelons(dbRecords);
  }
}
