/*
 * Checks a signature over a JSON string for a user nid by passing both to
 * AltDataHandler.altDataPayloadJSVerify. Status good means the check ran and verified holds its
 * outcome. Status bad with verified false means sighex or jsonstring was missing or empty.
 */
package anne.http.queries;

import anne.external_data.AltDataHandler;
import anne.http.APITag;
import anne.utils.Conversions;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class VerifyPayloadSig extends APIServlet.JsonRequestHandler {

    public VerifyPayloadSig() {
        super(new APITag[] {APITag.MESSAGES}, "user_nid", "sighex", "jsonstring");
    }

    @Override
    protected
    JsonElement processRequest(HttpServletRequest req) throws ParameterException {


        Long user_nid = Conversions.getNid(req, "user_nid", true);


        String sighex = Convert.emptyToNull(req.getParameter("sighex"));
        if (sighex == null) {

            JsonObject jo = new JsonObject();
            jo.addProperty("status", "bad");
            jo.addProperty("verified", false);

            return jo;

        }




        String jsonstring = Convert.emptyToNull(req.getParameter("jsonstring"));
        if (jsonstring == null) {


            JsonObject jo = new JsonObject();
            jo.addProperty("status", "bad");
            jo.addProperty("verified", false);

            return jo;

        }



        // The nid, hex signature and raw JSON text go through unchanged; tying the nid to a key is
        // left to AltDataHandler.
        Boolean result = AltDataHandler.altDataPayloadJSVerify(user_nid, sighex, jsonstring);


        JsonObject jo = new JsonObject();
        jo.addProperty("status", "good");
        jo.addProperty("verified", result);



        return jo;

    }

}
