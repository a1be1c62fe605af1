/*
 * Returns APLEXHelper.summarizeAwarvuForNidSince for the fixed nid MEMHANDLER.___SELF___, starting
 * at the since_height parameter.
 */
package anne.http.queries;

import anne.ALEXANNDRIA.MEMHANDLER;
import anne.http.APITag;
import anne.utils.APLEXHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class GetAwarvuMetaSummary extends APIServlet.JsonRequestHandler {

    public GetAwarvuMetaSummary() {
        // SINCE_HEIGHT is a compile-time constant, so using it here before its declaration line is
        // fine.
        super(new APITag[]{APITag.HYPERGRAPH}, SINCE_HEIGHT);
    }
    public static final String SINCE_HEIGHT = "since_height";

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        // A missing or non-numeric since_height throws NumberFormatException from Integer.valueOf.
        Integer height = Integer.valueOf(req.getParameter(SINCE_HEIGHT));
        return APLEXHelper.summarizeAwarvuForNidSince(MEMHANDLER.___SELF___,height);
    }
}
