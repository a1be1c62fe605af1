/*
 * Serves a range of recent blocks as JSON under "blocks". Both heights are optional and are first
 * parsed leniently, then clamped against the current chain height so that a request covers at most
 * a fixed span. Each block in the range is serialized, with or without its transactions depending
 * on the request flag.
 */
package anne.http.queries;

import anne.Block;
import anne.http.APITag;
import anne.utils.Parameters;

import brs.Blockchain;
import brs.http.APIServlet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetLastBlocks extends APIServlet.JsonRequestHandler {

  private final Blockchain blockchain;
  
public static final String FROM_HEIGHT_PARAMETER = "from_height";
public static final String TO_HEIGHT_PARAMETER = "to_height";
public static final String TRANSACTIONS_PARAMETER = "includeTransactions";

  /**
   * Largest allowed distance between the lower and upper height; a lower height further below the
   * upper one is pulled up.
   */
  private static final int MAX_BLOCK_RANGE = 100;
  
   
  public GetLastBlocks(Blockchain blockchain) {
	super(new APITag[] { APITag.BLOCKS }, FROM_HEIGHT_PARAMETER, TO_HEIGHT_PARAMETER, TRANSACTIONS_PARAMETER);
    this.blockchain = blockchain;
  }
@Override
  protected JsonElement processRequest(HttpServletRequest req) {
	JsonObject response = new JsonObject();
    //array of block objects
    
	String fromParam = req.getParameter(FROM_HEIGHT_PARAMETER);
	String toParam = req.getParameter(TO_HEIGHT_PARAMETER);
	Integer from_height = parseHeight(fromParam);
    Integer to_height = parseHeight(toParam);
    
    int chain_height = blockchain.getHeight();
    // A missing, unparseable, zero, negative or too-high upper bound falls back to the chain tip,
    // so the default request ends at the newest block.
    if (to_height == null || to_height<=0 || to_height > chain_height) to_height = chain_height;
    // Example: chain height 500 with no parameters gives to_height 500 and from_height max(0, 400)
    // = 400; with to_height 60 the lower bound becomes max(0, -40) = 0.
    if (from_height == null || from_height<=0 || from_height < to_height-MAX_BLOCK_RANGE) from_height = Math.max(0, to_height-MAX_BLOCK_RANGE);
    		    		
    boolean bDOTRANSACTIONS = Parameters.isTrue(req.getParameter(TRANSACTIONS_PARAMETER));
    // Whether the range is inclusive at either end is decided by getBlocks_fromTo, not here.
    Collection<? extends Block> blocks = blockchain.getBlocks_fromTo(from_height, to_height);
    JsonArray blocksArray = new JsonArray();
	for (Block nextBlock : blocks) {
        blocksArray.add(nextBlock.getJsonObjectForWeb(bDOTRANSACTIONS));
    }
    response.add("blocks", blocksArray);    
    return response;
  }

  /**
   * Returns null for a null, empty or non-numeric value, so each caller can tell "absent" from a
   * real height; surrounding whitespace is trimmed before parsing.
   */
  private static Integer parseHeight(String param) {
    if (param == null || param.isEmpty()) return null;
    try {
      return Integer.valueOf(param.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
