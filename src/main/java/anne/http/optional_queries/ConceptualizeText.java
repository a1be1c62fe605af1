/*
 * Registers a messages-tagged handler that takes a "text" parameter; its processing reads nothing
 * from the request and returns null.
 */
package anne.http.optional_queries;

import anne.http.APITag;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class ConceptualizeText extends APIServlet.JsonRequestHandler {

  public ConceptualizeText() {
    super(new APITag[] {APITag.MESSAGES}, "text");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {
    return null;
  }
}
