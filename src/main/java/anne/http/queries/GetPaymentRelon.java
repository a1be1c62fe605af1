package anne.http.queries;

import anne.http.APITag;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetPaymentRelon extends APIServlet.JsonRequestHandler {

    public GetPaymentRelon() {
        super(new APITag[] { APITag.HYPERGRAPH }, "txid");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        return null;
    }

}
