/*
 * Parses two nids from the request and hands them to MergeHelper, which builds the merge
 * reconciliation response for that pair. Either nid failing to parse produces a single
 * incorrect-parameter error.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.MergeHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetMergeReconByNids extends APIServlet.JsonRequestHandler {

  static String NID1 = "nid1";
  static String NID2 = "nid2";
  
  public GetMergeReconByNids() {
	super(new APITag[] { APITag.HYPERGRAPH }, NID1, NID2);
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {

	long nid1 = 0, nid2 = 0;
	
	try {
		// Both parses share one try, so the error cannot say which of the two nids was bad.
		nid1 = Conversions.getNid(req, NID1, true);
		nid2 = Conversions.getNid(req, NID2, true);
	} catch (ParameterException e) {
		return AE_HTTP.ERROR_INCORRECT_REQUEST("nid1 or nid2 param error", AE_HTTP.INCORRECT_PARAMETER);	
	}
	
    return MergeHelper.processMergeReconByNids(nid1, nid2);
  }
}
