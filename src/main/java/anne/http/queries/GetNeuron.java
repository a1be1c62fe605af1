/*
 * Reads the nid as a signed long, fetches its neuron record and returns JsonHelper's rendering of
 * the record together with that nid.
 */
package anne.http.queries;

import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetNeuron extends APIServlet.JsonRequestHandler {

  public GetNeuron() {
    super(new APITag[] {APITag.HYPERGRAPH}, NID);
  }

  /**
   * Static, so it is set during class initialization and is already available to the constructor
   * above despite being declared after it.
   */
  static String NID = "nid";
  
  @Override
  protected JsonElement processRequest(HttpServletRequest req) {

  	Long nid = Conversions.getSignedLong(req.getParameter(NID)); 

	NeuronsRecord dbRecord = DBHelper.getNeuron(nid);
 
	return JsonHelper.processNeuron(dbRecord, nid);
  }

}
