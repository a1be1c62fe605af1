/*
 * Returns the node's current height, network name and both redlists held by TheMother as JSON.
 * Each redlisted IP and each redlisted nid becomes its own one-field object in an array. The
 * response always ends with status "good".
 */
package anne.http.net;

import anne.ANNE;
import anne.http.APITag;
import anne.props.Props;
import anne.utils.Conversions;
import anne.utils.TheMother;

import brs.LegacyException;
import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public final class GetRedlist extends APIServlet.JsonRequestHandler {

    public GetRedlist() {
        super(new APITag[]{APITag.MESSAGES});
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException, LegacyException.NotCurrentlyValidException {

        JsonObject jsonResp = new JsonObject();
        jsonResp.addProperty("height", ANNE.getHeight());
        jsonResp.addProperty("network", ANNE.getPropertyService().getString(Props.NETWORK_NAME));

        JsonArray redlisted_ips = new JsonArray();
        JsonArray redlisted_nids = new JsonArray();
        ArrayList<String> mother_redlistIPS = TheMother.getRedlistedIPS();
        // Each address is wrapped as an object with an "ip" field rather than added as a bare
        // string, so clients read entries by field name.
        for (String ip : mother_redlistIPS) {
            JsonObject jo = new JsonObject();
            jo.addProperty("ip", ip);
            redlisted_ips.add(jo);
        }
        jsonResp.add("redlisted_ips", redlisted_ips);

        ArrayList<Long> mother_redlistNids = TheMother.getRedlistedNids();
        for (Long nid : mother_redlistNids) {
            JsonObject jo = new JsonObject();
            // Nids are held as signed longs; sending the unsigned decimal string means a nid above
            // Long.MAX_VALUE does not reach clients as a negative number.
            jo.addProperty("nid", Conversions.getUnsignedString(nid));
            redlisted_nids.add(jo);
        }
        jsonResp.add("redlisted_nids", redlisted_nids);

        jsonResp.add("status", new JsonPrimitive("good"));
        return jsonResp;

    }


}
