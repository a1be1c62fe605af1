/*
 * Runs two DBHelper queries for one source node and relation, getAllToNeuronRelons and
 * getAllToNeuronRelons_ins, and merges their narr records into one JSON array.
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

public final class GetAllToNeuronRelonsGeneric extends APIServlet.JsonRequestHandler {

	static String FROM_NID_PARAMETER = "from_nid";
	static String RELN_PARAMETER = "reln";

	public GetAllToNeuronRelonsGeneric() {
		super(new APITag[] { APITag.HYPERGRAPH }, FROM_NID_PARAMETER, RELN_PARAMETER);
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
		// Either id can make getNid throw ParameterException, which leaves before any query runs.
		Long actor_nid = Conversions.getNid(req, FROM_NID_PARAMETER, true);
		Long reln_nid = Conversions.getNid(req, RELN_PARAMETER, true);
		Collection<NarrRecord> dbRecords = DBHelper.getAllToNeuronRelons(actor_nid, reln_nid);
		Collection<NarrRecord> dbRecords2 = DBHelper.getAllToNeuronRelons_ins(actor_nid, reln_nid);

		// If both results are non-null, the second is appended to the first, which is changed in
		// place. If only the second is non-null, it is returned alone, and if both are null,
		// processRelons receives null. A record present in both results appears twice.
		if (dbRecords != null) {
			if (dbRecords2 != null)
				dbRecords.addAll(dbRecords2);
			return JsonHelper.processRelons(dbRecords);
		} else if (dbRecords == null && dbRecords2 != null) {
			return JsonHelper.processRelons(dbRecords2);
		} else
			return JsonHelper.processRelons(null);
	}
}
