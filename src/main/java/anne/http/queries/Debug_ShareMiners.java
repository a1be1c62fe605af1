/*
 * Returns a JSON object holding the current blockchain height under "height" and the share-miner
 * array built by the blockchain processor under "share_miner_list". No request parameters are
 * registered or read.
 */
package anne.http.queries;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.http.APITag;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class Debug_ShareMiners extends APIServlet.JsonRequestHandler {

  public Debug_ShareMiners() {
    super(new APITag[] {APITag.DEBUG, APITag.MINING, APITag.UTILS, APITag.DEBUG});
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    JsonObject jsonResp = new JsonObject();
    BlockchainProcessorImpl BPI = ANNE.getBlockchainProcessor();

    int h = ANNE.getBlockchain().getHeight();
    jsonResp.addProperty("height", h);
    // Called with null; the returned array is placed in the reply unchanged.
    JsonArray smarr = BPI.buildSMS_jsonArr(null);
    jsonResp.add("share_miner_list", smarr);

    return jsonResp;
  }

}
