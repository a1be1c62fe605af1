/*
 * Starts the authentication handshake: each request returns whatever Aauth.getNewAauth builds. The
 * declared annode_claimed_uri parameter and the constructor arguments are not read.
 */
package anne.http.net;

import anne.http.APITag;
import anne.net.Aauth;
import anne.net.NodeAdmin;

import brs.LegacyException;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.services.ParameterService;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class AAUTHHANDSHAKE extends APIServlet.JsonRequestHandler {
    private static final String ANNODE_CLAIMED_URI = "annode_claimed_uri";

    public AAUTHHANDSHAKE(ParameterService parameterService, NodeAdmin nodeAdmin) {
        super(new APITag[]{APITag.AAUTH}, ANNODE_CLAIMED_URI);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException, LegacyException.NotCurrentlyValidException {
    	return Aauth.getNewAauth();
    }
}
