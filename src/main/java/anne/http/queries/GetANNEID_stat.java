/*
 * Returns an ANNEID statistic named by the annestat parameter, limited to a count of entries.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.ANNEIDHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetANNEID_stat extends APIServlet.JsonRequestHandler {

	public static String LIMIT_PARAMETER = "limit";
	
    public GetANNEID_stat() {
        super(new APITag[]{APITag.HYPERGRAPH}, "annestat", LIMIT_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    	// A missing or non-numeric limit throws NumberFormatException.
    	int limit = Integer.valueOf(req.getParameter(LIMIT_PARAMETER));
    	// String.valueOf turns a missing annestat into the text "null" instead of a null
    	// reference.
    	String annestat = String.valueOf(req.getParameter("annestat"));
    	      	
    	return ANNEIDHelper.getANNEIDstat(annestat, limit);
    }
}
