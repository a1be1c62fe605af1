/*
 * Runs the metadata heal through METAHEAL.healMetaDataAPI and returns its JSON, but only when the
 * request's remote address matches one of the loopback or wildcard forms listed. Any other caller
 * gets an error object and the heal does not run.
 */
package anne.http.net;

import anne.http.APITag;
import anne.utils.CDEBUG;
import anne.utils.METAHEAL;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class HealMetaData extends APIServlet.JsonRequestHandler {

    public HealMetaData() {
        super(new APITag[]{APITag.METADATA, APITag.MINING});
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        // only allow this locally
        String remoteAddr = req.getRemoteAddr();
        // The address is compared as an exact string, so IPv6 loopback passes in its full,
        // bracketed and short spellings; any other spelling of it gets the error.
        if (!"127.0.0.1".equals(remoteAddr) && !"0:0:0:0:0:0:0:1".equals(remoteAddr) && !"[0:0:0:0:0:0:0:1]".equals(remoteAddr) && !"0.0.0.0".equals(remoteAddr) && !("::1".equals(remoteAddr))) {
            JsonObject jo = new JsonObject();
            jo.addProperty("error", "illegal attempt from non-localhost source");
            return jo;
        }
        CDEBUG.printf(CDEBUG.GREEN, "(HealMetaData) called locally");

        return METAHEAL.healMetaDataAPI();
    }
}
