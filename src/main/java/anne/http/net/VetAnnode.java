/*
 * Handles a request in which a caller names the node id and URI it believes this node has. The
 * claimed id is compared with this node's account id first, and only on a match is the claimed URI
 * checked by the node parameters. A mismatched id throws NotCurrentlyValidException, a URI that
 * fails the check returns a "bad" JSON object, and otherwise a "good" message is returned.
 */
package anne.http.net;

import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Conversions;
import anne.utils.JsonHelper;

import brs.LegacyException;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

/*
 * get annode's claim of NID and a URI
 * Check if I am really that annode, and if that potential URI matches
 */
public final class VetAnnode extends APIServlet.JsonRequestHandler {
  private static final String ANNODE_CLAIMED_NID = "annode_claimed_nid";
  private static final String ANNODE_CLAIMED_URI = "annode_claimed_uri";

  public VetAnnode() {
    super(new APITag[]{APITag.MESSAGES}, ANNODE_CLAIMED_NID);
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req)
      throws ParameterException, LegacyException.NotCurrentlyValidException {
    Long annode_claimed_nid = Conversions.getNid(req, ANNODE_CLAIMED_NID, true);
    Long node_nid = NetworkParametersAnneBase.getInstance().getNodeAccountId();
    // equals is called on this node's boxed id, so the two Long values are compared by value
    // rather than by reference.
    if (!node_nid.equals(annode_claimed_nid))
      throw new LegacyException.NotCurrentlyValidException("You are not at the right annode");

    String annode_claimed_uri = ParameterParser.getString(req, ANNODE_CLAIMED_URI, true);

    /*
     * check if this is correct URI for annode
     */
    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
    if (!npab.isValidNodeURI(annode_claimed_uri)) {
      JsonObject bad = new JsonObject();
      bad.addProperty("status", "bad");
      bad.addProperty("reason", "failed uri check ");
      bad.addProperty("annode_claimed_uri", annode_claimed_uri);
      // The reply carries both the claimed URI and this node's own URI so the caller can see how
      // they differ.
      bad.addProperty("annodeuri", npab.getNodeURI());

      return bad;
    }

    return JsonHelper.processMsgReturn("good", "This annode is who it says it is");
  }
}
