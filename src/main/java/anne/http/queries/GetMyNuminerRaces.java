/*
 * Returns a user's NuMiner races at a given height, delegating to NuMinerRaceHelper once both
 * parameters parse. A bad height or a bad nid each produce a distinct failure response.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.NuMinerRaceHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetMyNuminerRaces extends APIServlet.JsonRequestHandler {

  public GetMyNuminerRaces() {
	super(new APITag[] { APITag.HYPERGRAPH }, "height", "nid");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
	
	Integer height;
	try {
		// Integer.valueOf throws NumberFormatException for null as well, so a missing height is
		// reported as bad.
		height = Integer.valueOf(req.getParameter("height"));
	} catch (NumberFormatException e) {
		return JsonHelper.makeFailResponse("bad height parameter");
	}
	
	Long user_nid;
	try {
		user_nid = Conversions.getNid(req, "nid", true);
		// The normal result returns from inside the try; a nid ParameterException prints its trace
		// and falls through to the failure response below.
		return NuMinerRaceHelper.getMyRaces(user_nid, height);
	} catch (ParameterException e) {
		e.printStackTrace();
	}
	
	return JsonHelper.makeFailResponse("bad nid parameter");
  }
}
