/*
 * Fetches the records that match a text together with their context through
 * DBHelper.getTextWithContext, filtered by the wvs list and height, and returns them as JSON.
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
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class QueryForTextWithContext extends APIServlet.JsonRequestHandler {
	public QueryForTextWithContext() {
		super(new APITag[] {APITag.HYPERGRAPH}, "text", "context", "wvs", "height");
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
		String  text = ParameterParser.getString(req, "text", true);			
		// height must be present, because Integer.valueOf throws NumberFormatException when it is
		// missing.
		Integer height =Integer.valueOf( req.getParameter("height"));
		String wvstring = req.getParameter("wvs");
		// wvs is parsed as unsigned longs, the same way as in the other text handlers.
		List<Long> wvs = Conversions.getUnsignedLongListFromArrayString(wvstring);

		Collection<NarrRecord> relonsOfMatches = DBHelper.getTextWithContext(text, wvs, height);
		for(NarrRecord nar : relonsOfMatches){
			if(nar.getToType().equals((byte) 1)){

			}
		}    
		  
		return JsonHelper.processRelons(relonsOfMatches);
	}
}
