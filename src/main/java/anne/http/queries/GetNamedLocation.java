/*
 * Looks up locations by a trimmed name and returns the matching records through
 * JsonHelper.processRelons.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.neurons.NeuronLocation;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class GetNamedLocation extends APIServlet.JsonRequestHandler {

  public GetNamedLocation() {
	super(new APITag[] {APITag.HYPERGRAPH}, "name");
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
		
	  System.out.println("(GetGlobal)");
	  
	  // Trimming means leading and trailing spaces in the request do not change which locations
	  // match.
	  String name = req.getParameter("name").trim();

	  Collection<NarrRecord> locations = NeuronLocation.getNamedLocation(name);

	  return JsonHelper.processRelons(locations);
  }
}
