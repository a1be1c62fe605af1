/*
 * Re-runs the injected generator's nonce test on the block at a requested height against the block
 * before it, and returns the resulting solution seconds.
 */
package anne.http.queries;

import anne.ANNE;
import anne.Block;
import anne.GeneratorImpl;
import anne.http.APITag;

import brs.Generator;
import brs.http.APIServlet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.servlet.http.HttpServletRequest;

public final class Debug_auditNonce extends APIServlet.JsonRequestHandler {

  /**
   * Supplied by the constructor and used only to test the nonce of an existing block.
   */
  public Generator generator;

  static String HEIGHT_PARAMETER = "height";

  public Debug_auditNonce(Generator generator) {
    super(new APITag[] { APITag.DEBUG, APITag.UTILS }, HEIGHT_PARAMETER);
    this.generator = generator;
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {

    // Integer.valueOf throws NumberFormatException when the parameter is missing or not numeric,
    // so no JSON error is built for that case.
    Integer height = Integer.valueOf(req.getParameter(HEIGHT_PARAMETER));
    Block block = ANNE.getBlockchain().getBlockAtHeight(height);

    if (block == null) {
      JsonObject response = new JsonObject();
      response.add("status", new JsonPrimitive("bad"));
      response.addProperty("error", "no block found");
      return response;
    }

    // The nonce test needs the predecessor. When it is missing, a "bad" response is returned
    // instead of running the test.
    Block block_prev = ANNE.getBlockchain().getBlockAtHeight(height - 1);

    if (block_prev == null) {
      JsonObject response = new JsonObject();
      response.add("status", new JsonPrimitive("bad"));
      response.addProperty("error", "no prev block found");
      return response;
    }

    // Only the solution seconds from the returned generator state are reported.
    GeneratorImpl.GeneratorStateImpl gsi = generator.testBlockNonce(block, block_prev, height);

    JsonObject jsonResp = new JsonObject();

    jsonResp.addProperty("solution_seconds", gsi.getSolutionSeconds());

    jsonResp.add("status", new JsonPrimitive("good"));

    return jsonResp;
  }

}
