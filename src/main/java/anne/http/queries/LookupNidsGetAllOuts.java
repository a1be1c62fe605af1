/*
 * Fetches every outgoing relon for a list of nids and passes height and offset straight through to
 * DBHelper.getAllRelonsFroms. The records come back formatted by JsonHelper.processRelons.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class LookupNidsGetAllOuts extends APIServlet.JsonRequestHandler{

	public LookupNidsGetAllOuts() {
	    super(new APITag[] {APITag.HYPERGRAPH},
	    		"nids", "height", "offset");
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
		
		
		String nidstr = req.getParameter("nids");
		List<Long> nids = Conversions.getUnsignedLongListFromArrayString(nidstr);
		// Both height and offset are required integers, and Integer.valueOf throws
		// NumberFormatException when either one is missing or not numeric, before any query runs.
		Integer height = Integer.valueOf(req.getParameter("height"));
		Integer offset = Integer.valueOf(req.getParameter("offset"));
		
		Collection<NarrRecord> dbRecords = DBHelper.getAllRelonsFroms(nids, height, offset);
		return JsonHelper.processRelons(dbRecords);
	}

}
