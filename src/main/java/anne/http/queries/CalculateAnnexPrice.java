/*
 * Reads a signed nid and returns a fail response when it parses to null. Otherwise
 * AnnexHelper.calculatePriceNaked fills a fresh JsonObject for that nid, and that object is
 * returned as the reply.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.AnnexHelper;
import anne.utils.Conversions;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class CalculateAnnexPrice extends APIServlet.JsonRequestHandler {

  public CalculateAnnexPrice() {
    super(new APITag[] {APITag.HYPERGRAPH}, "nid");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
    Long nid = Conversions.getSignedLong(req.getParameter("nid"));
    if (nid == null) {
      return JsonHelper.makeFailResponse("missing nid");
    }

    // Built as a JsonObject, so the cast on the next line always succeeds.
    JsonElement resp = new JsonObject();
    AnnexHelper.calculatePriceNaked((JsonObject) resp, nid);
    return resp;
  }
}
