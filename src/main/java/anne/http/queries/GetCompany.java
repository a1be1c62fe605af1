/*
 * Checks whether a company name is already taken, optionally within one registration polity. Any
 * records DBHelper.getCompany finds are returned as relon JSON with message "taken"; otherwise the
 * reply is "good" with "available".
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
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetCompany extends APIServlet.JsonRequestHandler
{
	static String NAME_PARAMETER = "name"; 
	static String REGISTRATION_POLITY_NID_PARAMETER = "registration_polity_nid";
	
	public GetCompany()
	{
		super(new APITag[] {APITag.HYPERGRAPH}, NAME_PARAMETER, REGISTRATION_POLITY_NID_PARAMETER);
	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException
	{
		String name = req.getParameter(NAME_PARAMETER);
		Long registration_polity_nid = Conversions.getOptionalNid(req, REGISTRATION_POLITY_NID_PARAMETER); 
		
		// A polity nid of 0 counts as absent, so registration_polity_nid=0 searches exactly as if
		// the parameter were omitted.
		if (registration_polity_nid != null && registration_polity_nid == 0) {
			registration_polity_nid = null;
		}
		
		Collection<NarrRecord> dbRecords = DBHelper.getCompany(name, registration_polity_nid);
		
		
		if (dbRecords != null && dbRecords.size() != 0 ) {
			JsonElement jsonResp = JsonHelper.processRelons(dbRecords);
			// processRelons must return a JsonObject here, because the "taken" message is added to
			// it directly.
			JsonObject jr = (JsonObject) jsonResp;
			jr.add("message", new JsonPrimitive("taken"));
			return jr;
		}
		else {
			return JsonHelper.processMsgReturn("good", "available");
		}   
	}

	 
}
