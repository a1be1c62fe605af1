/*
 * Builds an AnndleHelper from the anndle parameter and replies with a JSON object whose status is
 * good and whose result is that helper's JSON.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.AnndleHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class GetAnndlePricing extends APIServlet.JsonRequestHandler {

  public static String ANNDLE_PARAMETER = "anndle";

  public GetAnndlePricing() {
    super( new APITag[] {APITag.HYPERGRAPH}, ANNDLE_PARAMETER);
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

      // trim removes surrounding whitespace first. If the parameter is missing, getParameter
      // returns null and trim throws NullPointerException.
      String anndle = req.getParameter(ANNDLE_PARAMETER).trim();
      JsonObject goodObj = new JsonObject();
      // Status is set to good before the helper is built, and nothing here sets any other value.
      goodObj.addProperty("status", "good");
      AnndleHelper AB = new AnndleHelper(anndle);
      goodObj.add("result", AB.getJson());
      return goodObj;
  }
   
}
