/*
 * Returns the JSON form of the based ADF data held by TheMother in the node's shared network
 * parameters.
 */
package anne.http.net;

import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.utils.JsonHelper;
import anne.utils.TheMother;

import brs.LegacyException;
import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class ADFPriceMetrix extends APIServlet.JsonRequestHandler {

    public ADFPriceMetrix() {
        super(new APITag[] {APITag.ADF});
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException, LegacyException.NotCurrentlyValidException {
    	
    	NetworkParametersAnneBase npab =NetworkParametersAnneBase.getInstance();
    	TheMother THEMOTHER =npab.getTheMother();
    	// TheMother may not be loaded yet, so this returns a fail response instead of
    	// dereferencing it.
    	if(THEMOTHER==null) {
    		return JsonHelper.makeFailResponse("the mother must be loaded");
    	}
    	return THEMOTHER.getBasedADF().getJO();
             
    }
}
