/*
 * Works in two steps inside one DSL context. First, getRelnsOrTos pages through records for the
 * given nids by height, limit and offset. Then the distinct from nids of that page are passed to
 * getRelonsByFromsSchemas with a fixed type list. Only the records from the second query reach the
 * JSON reply.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * Based on a set of nids, return from lines whose to_nids are in that set.  
 *
 */
public final class QueryTosFromRelns extends APIServlet.JsonRequestHandler {
  public QueryTosFromRelns() {
	    super(new APITag[] {APITag.HYPERGRAPH}, "nids", "height", "offset", "limit");
	  }  

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	  List<Long> nids = Conversions.getUnsignedLongListFromArrayString(req.getParameter("nids"));
	  
	  Integer height = Integer.valueOf(req.getParameter("height"));
	  Integer limit =  Integer.valueOf(req.getParameter("limit"));
	  Integer offset =  Integer.valueOf(req.getParameter("offset"));
	  // Both queries share the ctx supplied by Db.useDSLContext, and the value the lambda returns
	  // becomes finalRecords.
	  Collection<NarrRecord> finalRecords = Db.useDSLContext(ctx -> {
		  Collection<NarrRecord> dbRecords = DBHelper.getRelnsOrTos(ctx, nids, height, limit, offset);
		  //get the from_nids
		  ArrayList<Long> from_nids = new ArrayList<>();
		  // Collects each from nid once, in first-seen order; for example, froms 5, 7, 5 give [5,
		  // 7]. ArrayList.contains is a linear scan, so this loop grows quadratically with the
		  // page size.
		  for (NarrRecord nr : dbRecords)
		  {	if(!from_nids.contains(nr.getFromNid())){
				from_nids.add(nr.getFromNid());
			}
		  }
		  
		  //then the froms
		  Byte [] types = {(byte) 0, (byte) 1, null};
		  // limit and offset shape only the first query; this one receives whatever froms that
		  // page produced.
		  return DBHelper.getRelonsByFromsSchemas(ctx, from_nids, types);
	  });
	  return JsonHelper.processRelons(finalRecords);
  }
}
