/*
 * Returns the relons that DBHelper.getRelonsNonAwareness selects for a list of nids, with no type
 * or height filter, formatted by JsonHelper.processRelons.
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

public final class LookupNidsNonAwareness extends APIServlet.JsonRequestHandler{
	
	public LookupNidsNonAwareness() {
		super(new APITag[] { APITag.HYPERGRAPH }, "nids");
	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
		
		String nidstr = req.getParameter("nids");
		// The nids arrive as an array string and are parsed as unsigned longs, the same conversion
		// the other nid-list handlers use.
		List<Long> nids = Conversions.getUnsignedLongListFromArrayString(nidstr);
		Collection<NarrRecord> dbRecords;

		dbRecords = DBHelper.getRelonsNonAwareness(nids);

		return JsonHelper.processRelons(dbRecords);
	}
}
