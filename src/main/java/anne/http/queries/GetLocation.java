/*
 * Checks whether a location name is still free within a constituent. The required name is trimmed
 * and looked up together with three optional nid filters, matching both current and historic
 * constituent-of relations. A match is reported as already taken, with the existing record; no
 * match returns "good"/"available".
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.neurons.NeuronLocation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.JSONResponses;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public final class GetLocation extends APIServlet.JsonRequestHandler {

  public GetLocation() {
    super(new APITag[] {APITag.HYPERGRAPH}, "name", "constituent_of_nid", "alt_be_nid", "sender_nid" );
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

	System.out.println("(GetLocation)");

	String name = req.getParameter("name");
	if (name == null) {
		// Only a null name is rejected here; an empty or blank name passes on and becomes "" after
		// trimming.
		return JSONResponses.missing("name");
	}
	name = name.trim();
	// ParameterException from any of these three nid parses is not caught and leaves
	// processRequest, which declares it.
	Long constituent_of_nid = Conversions.getNid(req, "constituent_of_nid", true);
	Long alt_be_nid = Conversions.getNid(req, "alt_be_nid", true);
	Long sender_nid = Conversions.getNid(req, "sender_nid", true);

	// Passing both relation kinds means a name held under a historic constituent-of link also
	// counts as taken.
	ArrayList<Long> search_reln_nids = new ArrayList<Long>();
	search_reln_nids.add(Consts.NID_CONSTITUENT_OF);
	search_reln_nids.add(Consts.NID_HISTORIC_CONSTITUENT_OF);
	
	NarrRecord r = NeuronLocation.getLocationByNameAndConstituent(name, constituent_of_nid, alt_be_nid, sender_nid, search_reln_nids);
		
	if (r != null) {
		return AE_HTTP.EXIT_GOOD_BUT(r, "This locatioon '"+name+"' in this consitutuent is already taken.", AE_HTTP.ALREADY_TAKEN);
	}
		
			
	return JsonHelper.processMsgReturn("good", "available");

  }

}
