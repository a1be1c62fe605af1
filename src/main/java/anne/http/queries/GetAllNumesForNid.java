/*
 * Fetches a page of naplex records for a user node, collects the distinct nids in them, fetches
 * the narr relations for those nids, and replies with one JSON object holding both sets. The
 * naplex query must run first, because its nids drive the relation lookup.
 */
package anne.http.queries;

import anne.db.tables.records.NaplexRecord;
import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.NeuronHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetAllNumesForNid extends APIServlet.JsonRequestHandler {

    public GetAllNumesForNid() {
      super( new APITag[] {APITag.HYPERGRAPH}, "nid", "height", "limit", "offset");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
 
      // Each paging value must be a decimal integer, or Integer.valueOf throws
      // NumberFormatException, which is not caught here.
      Integer limit = Integer.valueOf(req.getParameter("limit"));
      Integer height = Integer.valueOf(req.getParameter("height"));
      Integer offset = Integer.valueOf(req.getParameter("offset"));
      
      // A bad nid makes getNid throw ParameterException, which leaves this method.
      Long user_nid = Conversions.getNid(req, "nid", true);
      // The helper receives offset before limit, which differs from the order in which they are
      // read.
      Collection<NaplexRecord> ApplexRecords = NeuronHelper.getNumesForNid(user_nid, height, offset, limit);

      // Collects each nid once, in first-seen order, so records with nids 5, 7, 5 give [5, 7].
      // indexOf compares Long values with equals, so equal ids match even as separate boxed
      // objects.
      ArrayList<Long> nids = new ArrayList<Long>();
      for (NaplexRecord na : ApplexRecords) {
	  	if (nids.indexOf(na.getNid()) == -1) 
	  			nids.add(na.getNid());
      }

      Collection<NarrRecord> dbRecords = NeuronHelper.getNumeRels(nids);

      JsonElement narr_element = JsonHelper.processRelons(dbRecords);
      JsonElement naplex_element = JsonHelper.processNAPLEXes(ApplexRecords);
      // Both arrays sit under fixed keys, narr and naplex, so a client gets relations and naplex
      // entries in one reply.
      JsonObject jo = new JsonObject();
      jo.add("narr", narr_element);
      jo.add("naplex", naplex_element);
      return jo;
    }
 }
