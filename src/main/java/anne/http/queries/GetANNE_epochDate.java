/*
 * Builds a NeuronDate from day, month, year and era, then reports the fields it computes,
 * including its epoch day, in a fixed good-status envelope.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.neurons.NeuronDate;

import brs.http.APIServlet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.servlet.http.HttpServletRequest;

public final class GetANNE_epochDate extends APIServlet.JsonRequestHandler {
	
	public static String DAY_PARAMETER = "day";
	public static String MONTH_PARAMETER = "month";
	public static String YEAR_PARAMETER = "year";
	public static String ERA_PARAMETER = "era";
	
    public GetANNE_epochDate() {
        super(new APITag[]{APITag.HYPERGRAPH}, DAY_PARAMETER, MONTH_PARAMETER, YEAR_PARAMETER, ERA_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
    	// Day, month and year must be numeric; a missing or bad value throws
    	// NumberFormatException, while era is passed on as given.
    	Integer day = Integer.valueOf(req.getParameter(DAY_PARAMETER));
    	Integer month = Integer.valueOf(req.getParameter(MONTH_PARAMETER));
    	Integer year = Integer.valueOf(req.getParameter(YEAR_PARAMETER));
    	String era = req.getParameter(ERA_PARAMETER);
    	
    	// All date arithmetic happens in NeuronDate; this handler only reads its public fields.
    	NeuronDate nd = new NeuronDate(year, month, day, era);
    	
		JsonObject jsonResp = new JsonObject();
    	
		JsonObject jObj = new JsonObject();
    	// The values echoed are NeuronDate's fields, not the raw request parameters.
    	jObj.addProperty("year", nd.this_year);
    	jObj.addProperty("month", nd.this_month);
    	jObj.addProperty("day", nd.this_day);
    	jObj.addProperty("era", nd.this_era);
    	// EPOCH carries NeuronDate's epoch day count for the given date.
    	jObj.addProperty("EPOCH", nd.this_anne_epoch_day);
    	jObj.addProperty("daymonth", nd.this_daymonth);
    	
    	jsonResp.add("status", new JsonPrimitive("good"));
    	jsonResp.add("result", jObj);
    	// "results" is the text "1", because a single result object is always returned.
    	jsonResp.addProperty("results", "1");
        
        return jsonResp;
    }
    
}
