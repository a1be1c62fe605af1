/*
 * Lists the relons that have the given relation nid and a target matching "to", returned as a JSON
 * array; how "to" is parsed depends on "to_type".
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetRelonsWithTo extends APIServlet.JsonRequestHandler {

	public GetRelonsWithTo() {
		super(new APITag[] { APITag.HYPERGRAPH }, "reln", "to_type", "to");
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
		Long reln_nid = Conversions.getNid(req, "reln", true);

		// A missing or non-numeric to_type makes Byte.valueOf throw NumberFormatException, which
		// is not a ParameterException.
		Byte to_type = Byte.valueOf(req.getParameter("to_type"));
		
		Collection<NarrRecord> dbRecords = null;
		// Types 1 and 2 read "to" as a nid and call the Long overload of getRelonsWithTo. Any
		// other type, such as 3, passes the raw required string to the String overload.
		if (to_type==1 || to_type==2) {
			// "to" is a nid
			Long to_a = Conversions.getNid(req, "to", true);
			dbRecords = DBHelper.getRelonsWithTo(reln_nid, to_a);
			return JsonHelper.processRelons(dbRecords);
		} else {
			String to = ParameterParser.getString(req, "to", true);
			dbRecords = DBHelper.getRelonsWithTo(reln_nid, to);
			return JsonHelper.processRelons(dbRecords);
		}

		
	}
}
