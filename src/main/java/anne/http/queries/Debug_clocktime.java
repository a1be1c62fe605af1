/*
 * Reports the peer time service's millisecond clock adjustment and runs a clock analysis over the
 * response object. If the analysis recommends adjusting this node's own clock, the action is
 * applied.
 */
package anne.http.queries;

import anne.AnnePeerStream.ClockTimeAnalysis;
import anne.http.APITag;
import anne.peer.Peers;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class Debug_clocktime extends APIServlet.JsonRequestHandler {

  public Debug_clocktime() {
    super(new APITag[] { APITag.DEBUG, APITag.UTILS });
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    JsonObject jsonResp = new JsonObject();

    jsonResp.addProperty("clocktime_ms_adjust", "" + Peers.timeService.getMSAdjust());
    // The analysis is handed the same response object used for the output.
    ClockTimeAnalysis cta = new ClockTimeAnalysis(jsonResp);
    // Only the ADJUST_SELF_CLOCK recommendation triggers an action; any other recommendation is
    // just reported.
    if (cta.recommendation == ClockTimeAnalysis.CTA_REMEDY.ADJUST_SELF_CLOCK) {
      cta.takeAction(jsonResp);
    }

    return jsonResp;
  }
}
