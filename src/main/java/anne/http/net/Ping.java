/*
 * Registers an endpoint under the MESSAGES tag that declares "ss" and "schemas" as parameters. It
 * ignores the request and always returns the fail response "this is nothing".
 */
package anne.http.net;

import anne.http.APITag;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import javax.servlet.http.HttpServletRequest;

public final class Ping extends APIServlet.JsonRequestHandler {

    private final static String SHARED_SECRET = "ss";
    private final static String SCHEMAS = "schemas";

    public Ping() {
        super(new APITag[]{APITag.MESSAGES}, SHARED_SECRET, SCHEMAS);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
        return JsonHelper.makeFailResponse("this is nothing");
    }


}
