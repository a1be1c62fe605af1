/*
 * Parses the json_relons request parameter as a JSON array, builds a HypergraphSearchRelon from
 * each element, searches the hypergraph with them and answers the relons of the neurons found.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.HypergraphSearch;
import anne.utils.JsonHelper;

import brs.http.APIServlet;
import brs.http.JSONResponses;
import brs.http.ParameterException;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public final class HypergraphSearchWithRelons extends APIServlet.JsonRequestHandler {

	
	
	public HypergraphSearchWithRelons() {
	    super(new APITag[] {APITag.HYPERGRAPH}, "json_relons");
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

		
		String jsonstring = req.getParameter("json_relons");
		
		Gson gson = new Gson(); 
		
		JsonArray ja = gson.fromJson(jsonstring, JsonArray.class);
		if (ja == null) {
			return JSONResponses.missing("json_relons");
		}
		ArrayList<HypergraphSearchRelon> hgsrs = new ArrayList<HypergraphSearchRelon>();
		// Each element must be a JSON object, because the loop casts it to JsonObject before
		// parsing it into the relon.
		for (JsonElement je : ja){
			HypergraphSearchRelon hrel = new HypergraphSearchRelon();
			hrel.parseJO((JsonObject) je);
			if (hrel.bes != null){
				
			}
			hgsrs.add(hrel);
		}
		
		HypergraphSearch hgs = new HypergraphSearch();
		hgs.searchWithHSRS(hgsrs);
		return JsonHelper.processRelons(hgs.getAlives());
	
	}

}
