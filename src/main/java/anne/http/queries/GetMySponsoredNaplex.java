/*
 * Returns what a nid sponsored at a given height, via NeuronHelper.getSponsoredBy. The nid is
 * parsed first and the height second, and each failure returns its own incorrect-parameter error.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.NeuronHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetMySponsoredNaplex extends APIServlet.JsonRequestHandler {

  public GetMySponsoredNaplex() {
	super(new APITag[] { APITag.HYPERGRAPH }, "nid", "height");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
  
	long nid = 0;
	
	try {
		nid = Conversions.getNid(req, "nid", true);
	} catch (ParameterException e) {
		return AE_HTTP.ERROR_INCORRECT_REQUEST("nid parameter error", AE_HTTP.INCORRECT_PARAMETER);
	}
	
	Integer height;
	try {
		// A missing height is handled here too, since Integer.valueOf(null) throws
		// NumberFormatException.
		height = Integer.valueOf(req.getParameter("height"));
	} catch (NumberFormatException e) {
		return AE_HTTP.ERROR_INCORRECT_REQUEST("height parameter error", AE_HTTP.INCORRECT_PARAMETER);
	}

   
    return NeuronHelper.getSponsoredBy(nid, height);
  }
}
