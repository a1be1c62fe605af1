/*
 * Parses a transaction id as a long and returns MergeHelper's merge reconciliation for that
 * transaction. A parse failure yields an incorrect-parameter error response.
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

public final class GetMergeReconByTXID extends APIServlet.JsonRequestHandler {

  static String TXID_PARAMETER = "txid";
  
  public GetMergeReconByTXID() {
	super(new APITag[] { APITag.HYPERGRAPH }, TXID_PARAMETER);
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) {

	long txid = 0;
	
	try {
		// The txid goes through getLong rather than getNid, unlike the nid-based handlers.
		txid = Conversions.getLong(req, TXID_PARAMETER, true);
	} catch (ParameterException e) {
		return AE_HTTP.ERROR_INCORRECT_REQUEST("txid parameter error", AE_HTTP.INCORRECT_PARAMETER);
	}

	return MergeHelper.processMergeReconByTXID(txid);
  }
}
