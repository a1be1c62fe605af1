package brs.http;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.http.APITag;
import anne.props.Props;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

/**
 * Base route popOff (admin, apiKey from Props.API_ADMIN_KEY_LIST): rolls the chain back by
 * numBlocks blocks or down to height, the way the window's pop off buttons do.
 */
public final class PopOff extends APIServlet.JsonRequestHandler {

    public PopOff() {
        super(new APITag[] {APITag.ADMIN, APITag.BLOCKS}, "numBlocks", "height", "apiKey");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        if (!ANNE.getPropertyService().getStringList(Props.API_ADMIN_KEY_LIST).contains(req.getParameter("apiKey"))) {
            return JSONResponses.ERROR_NOT_ALLOWED;
        }
        long numBlocks = ParameterParser.getLong(req, "numBlocks", false);
        long height = ParameterParser.getLong(req, "height", false);
        int chainHeight = ANNE.getBlockchain().getHeight();
        int target;
        if (numBlocks > 0 && height == 0) {
            target = (int) Math.max(0, chainHeight - numBlocks);
        } else if (height > 0 && numBlocks == 0) {
            target = (int) height;
        } else {
            return JSONResponses.incorrect("numBlocks or height", "(give one of them, above 0)");
        }
        if (target > chainHeight) {
            return JSONResponses.incorrect("height", "(above the chain height " + chainHeight + ")");
        }
        BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
        bpi.forceANNODEMODESYNC();
        bpi.clearSRG();
        bpi.popOffToHeight(target);
        JsonObject response = new JsonObject();
        response.addProperty("height", ANNE.getBlockchain().getHeight());
        return response;
    }
}
