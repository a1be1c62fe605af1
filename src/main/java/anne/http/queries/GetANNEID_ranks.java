/*
 * Returns the ranks of one nid as computed by ANNEIDHelper, always with the extra data included.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.ANNEIDHelper;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetANNEID_ranks extends APIServlet.JsonRequestHandler {

	public static String LIMIT_PARAMETER = "limit";
	
    public GetANNEID_ranks () {
        super(new APITag[]{APITag.HYPERGRAPH}, "nid");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    	// A bad nid makes ParameterException propagate to the servlet.
    	Long nid = Conversions.getNid(req, "nid", true);
    	    	
    	// Extras are fixed on; the request cannot turn them off.
    	Boolean bDoExtras = true;
    	return ANNEIDHelper.getRanksForNid(nid, bDoExtras);
    }
}
