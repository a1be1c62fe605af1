/*
 * Serves a localhost-only JSON listing of every Antor held by the ANTORUS singleton, with each one
 * rendered by its own getJO. Local callers get an "antors" array plus status "good". Any other
 * remote address gets only an "error" property and no data.
 */
package anne.http.localhost_only;

import anne.ANTOR.ANTORUS;
import anne.ANTOR.Antor;
import anne.http.APITag;
import anne.utils.CDEBUG;

import brs.http.APIServlet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class GetActiveAntors extends APIServlet.JsonRequestHandler {

    public GetActiveAntors() {
        super(new APITag[] {APITag.ANTOR, APITag.LOCALHOST_ONLY, APITag.FILES});
    }

    @SuppressWarnings("Duplicates")
    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
        if (LOCALHOSTONLY.isLocalRequest(req)) {
            CDEBUG.printf(CDEBUG.GREEN, "(GetActiveAntors) called locally");

            ANTORUS antorus = ANTORUS.getInstance();
            Map<Long, Antor> antorMap = antorus.getAllAntors();

            JsonObject resp = new JsonObject();
            JsonArray ja = new JsonArray();

            // The array order follows the iteration order of the map that getAllAntors returns. An
            // empty map still yields status "good" with an empty array.
            for (Antor antor : antorMap.values()) {
                JsonObject jo = antor.getJO();
                ja.add(jo);
            }
            resp.add("antors", ja);
            resp.addProperty("status", "good");

            return resp;
        } else {
            JsonObject jo = new JsonObject();
            jo.addProperty("error", "illegal attempt from non-localhost source");
            return jo;
        }
    }
}
