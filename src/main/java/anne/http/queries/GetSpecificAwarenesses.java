/*
 * Fetches, through DBHelper.chaseSpecificAwarenesses, the relons for one nid, limited to the given
 * relation nids and height, and returns them as a JSON array.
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

public final class GetSpecificAwarenesses extends APIServlet.JsonRequestHandler {

	public GetSpecificAwarenesses() {
		super(new APITag[] { APITag.HYPERGRAPH }, "nid", "relns","height");
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
		
		Long nid = Conversions.getNid(req, "nid", true);
		// "relns" is an array string converted to a list of unsigned longs. "height" must be a
		// decimal integer, or Integer.valueOf throws NumberFormatException before any lookup
		// happens.
		List<Long> relns = Conversions.getUnsignedLongListFromArrayString(req.getParameter("relns"));
		Integer height = Integer.valueOf(req.getParameter("height"));

		Collection<NarrRecord> dbRecords = DBHelper.chaseSpecificAwarenesses(nid, relns, height);
		return JsonHelper.processRelons(dbRecords);
		
	}

}
