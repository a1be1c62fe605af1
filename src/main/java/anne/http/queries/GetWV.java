/*
 * Answers every request with the same fail response carrying "dead", ignoring all parameters.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetWV extends APIServlet.JsonRequestHandler {

	public GetWV() {
		super(new APITag[] {APITag.HYPERGRAPH});
	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
		
		return JsonHelper.makeFailResponse("dead");
	}
	
}
