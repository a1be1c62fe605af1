/*
 * Lists pending collab records, optionally limited to the collab types named in the collab_types
 * parameter, and formats them with JsonHelper.processCollabs3.
 */
package anne.http.queries;

import anne.db.tables.records.Collab3Record;
import anne.http.APITag;
import anne.utils.Collab3Helper;
import anne.utils.Conversions;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetCollabRelons extends APIServlet.JsonRequestHandler
{
	public GetCollabRelons()
	{
		super(new APITag[] {APITag.HYPERGRAPH}, "collab_types");
	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException
	{
		Byte[] collab_types = Conversions.getByteArrayFromSillyArrayString(req.getParameter("collab_types"));
		
		Collection<Collab3Record> collab3s = null;
		// A null or empty parse result means no type filter, so every pending collab is requested.
		if (collab_types != null && collab_types.length > 0) {
			ArrayList<Byte> ctypes = new ArrayList<Byte>(Arrays.asList(collab_types));
			collab3s = Collab3Helper.getAllPendingCollabs(ctypes); 
		}
		else {
			collab3s = Collab3Helper.getAllPendingCollabs(); 
		}		
		
		// If the helper returns null, the client gets a plain success response instead of a list.
		if (collab3s != null) return JsonHelper.processCollabs3(collab3s);
		else return JsonHelper.makeSuccessResponse();
	}

	 
}
