/*
 * Works like QueryForRecents but without a height: it parses unsigned class nids and max_results,
 * then returns the JSON built by NeuronHelper.getRecents directly, skipping the NarrRecord-to-JSON
 * step.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.NeuronHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class QueryForRecentsNaplex extends APIServlet.JsonRequestHandler {
  public QueryForRecentsNaplex() {
	    super(new APITag[] {APITag.MESSAGES}, "class_nids", "max_results");
	  }  

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
	  String class_nids = req.getParameter("class_nids");
	  List<Long> classnidslist = Conversions.getUnsignedLongListFromArrayString(class_nids);

	  // max_results is required, because Integer.valueOf throws NumberFormatException when it is
	  // absent.
	  Integer max_results =Integer.valueOf( req.getParameter("max_results"));

	  return NeuronHelper.getRecents(classnidslist, max_results);
  }
}
