/*
 * Passes the count parameter to ANNEIDHelper.getANNEIDstat_all and wraps the returned array in a
 * reply with status good and the requested count.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.ANNEIDHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class GetAnneidXLeaders extends APIServlet.JsonRequestHandler {

  public GetAnneidXLeaders() {
    super( new APITag[] {APITag.HYPERGRAPH}, "count");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

      JsonObject jo = new JsonObject();
      
      // count must be a decimal integer, or Integer.valueOf throws NumberFormatException. It is
      // echoed unchanged as rank_count, so count=10 answers with rank_count 10 whatever the
      // array's length.
      Integer x = Integer.valueOf(req.getParameter("count"));

      JsonArray all = ANNEIDHelper.getANNEIDstat_all(x);
      
      jo.addProperty("status", "good");
      jo.addProperty("rank_count", x);
      jo.add("anneid_leaders", all);
      return jo;
  }
   
}
