/*
 * Lists records from a single from nid up to a height, optionally filtered by type bytes. The nid
 * is wrapped in a one-element froms list so that the list-based DBHelper queries can be reused.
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

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class QueryForOuts_not extends APIServlet.JsonRequestHandler {
  public QueryForOuts_not() {
	    super(new APITag[] {APITag.HYPERGRAPH}, "from", "types", "height");
	  }  

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	  Collection<NarrRecord> dbRecords = null;
	  Long from_nid = Conversions.getNid(req, "from", true);
	  Byte [] types = Conversions.getByteArrayFromSillyArrayString(req.getParameter("types"));
	  Integer height = Integer.valueOf(req.getParameter("height"));
	  
	  ArrayList<Long> froms = new ArrayList<>();
	  froms.add(from_nid);
	  // An empty types array selects the unfiltered getRelonsByFroms, and only a non-empty array
	  // is passed to getRelonsByFromsNotSchemas, so the two branches differ only in whether a type
	  // filter is applied.
	  if(types.length == 0){
		  dbRecords = DBHelper.getRelonsByFroms(froms, height);
	  }else{
		  dbRecords = DBHelper.getRelonsByFromsNotSchemas(froms, types, height);
	  }	    
	  return JsonHelper.processRelons(dbRecords);
  }
}
