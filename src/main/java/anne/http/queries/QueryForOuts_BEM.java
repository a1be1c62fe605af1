/*
 * Uses the same expansion as QueryForOutsAndIns_BEM: one from nid is widened by
 * BEMCHASE.getOrMakeBEM, and MEMHANDLER.___SELF___ is dropped unless it was the nid requested. The
 * remaining froms are then queried by type bytes and height through
 * DBHelper.getRelonsByFromsSchemas, without an explicit DSL context.
 */
package anne.http.queries;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.neurons.BEMCHASE;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class QueryForOuts_BEM extends APIServlet.JsonRequestHandler {
  public QueryForOuts_BEM() {
	    super(new APITag[] {APITag.HYPERGRAPH}, "from", "type", "height");
	  }  

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	  Collection<NarrRecord> dbRecords = null;
	  Long from_nid = Conversions.getNid(req, "from", true);
	  Byte [] types = Conversions.getByteArrayFromSillyArrayString(req.getParameter("type"));
	  Integer height = Integer.valueOf(req.getParameter("height"));
	  List<Long> froms = BEMCHASE.getOrMakeBEM(from_nid, true);
	  
	  // ___SELF___ is kept only when it is the from nid itself; for any other nid, an expansion
	  // that reached it has it removed before the query.
	  if(!from_nid.equals(MEMHANDLER.___SELF___)&& froms.contains(MEMHANDLER.___SELF___))
	  {
		 froms.remove(MEMHANDLER.___SELF___); 
	  }
	  
	  dbRecords = DBHelper.getRelonsByFromsSchemas(froms, types, height);
	    
	  return JsonHelper.processRelons(dbRecords);
  }
}
