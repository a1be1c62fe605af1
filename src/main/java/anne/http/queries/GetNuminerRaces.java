/*
 * Returns the numiner races for the block height given in the "height" parameter, as built by
 * NuMinerRaceHelper.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.NuMinerRaceHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetNuminerRaces extends APIServlet.JsonRequestHandler {

    public GetNuminerRaces() { 
        super(new APITag[] {APITag.HYPERGRAPH}, "height"); 
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req)  {

        // A missing or non-numeric height makes Integer.valueOf throw NumberFormatException, which
        // is not caught here.
        Integer height =  Integer.valueOf( req.getParameter("height"));
        
        return  NuMinerRaceHelper.getRaces(height);
    }
}
