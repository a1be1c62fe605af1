/*
 * Checks whether an anndle name is still free. Only requests whose parent_nid equals NID_ANNDLE
 * are looked up; any other parent gets an illegal-attempt error.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetSubAnndle extends APIServlet.JsonRequestHandler {

	public GetSubAnndle() {
		super(new APITag[] {APITag.HYPERGRAPH}, "parent_nid", "value");
	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	
		Long class_nid = Conversions.getNid(req, "parent_nid", true);
		// A missing value throws NullPointerException on trim. Surrounding spaces are removed, so
		// " abc " is checked as "abc".
		String value = req.getParameter("value").trim();
		
		NarrRecord rr = null;
		if (class_nid.equals(Consts.NID_ANNDLE)) {
			// If a narr with this text exists under the anndle class with be NID_ANNE, the name is
			// taken. The reply then carries that record and the ALREADY_TAKEN code.
			rr = DBHelper.getNarrByTextAndBe(class_nid, value, Consts.NID_ANNE);
			if (rr!=null) {
				return AE_HTTP.EXIT_GOOD_BUT(rr, "The anndle '"+value+"' is already taken", AE_HTTP.ALREADY_TAKEN);
			}
			return JsonHelper.processMsgReturn("good", "available");
		}
		
		return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("parent nid must be nid_anndle");
	}
}
