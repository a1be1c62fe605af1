/*
 * Reports the freeze history of one neuron for debugging. It parses the nid parameter and looks up
 * the neuron's text name. It then reads every NEURONS row for that nid in ascending height order
 * and returns each row's freeze, latest and height values, plus the height of the first frozen
 * row. When the nid cannot be turned into a number, the handler returns a status/errorMsg object
 * instead of throwing.
 */
package anne.http.queries;

import anne.db.tables.Neurons;
import anne.db.tables.records.NeuronsRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.jooq.SelectConditionStep;

public final class Debug_freeze extends APIServlet.JsonRequestHandler {

    public Debug_freeze() {
        // Registers under the debug, hypergraph and utils tags and declares nid as the only
        // accepted parameter.
        super(new APITag[]{APITag.DEBUG, APITag.HYPERGRAPH, APITag.UTILS}, "nid");
    }
    
    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        String nid_to_find_str = req.getParameter("nid");
        Long nid_to_find = Conversions.getSignedLong(nid_to_find_str);
        // When getSignedLong yields null, the request ends here with a plain error object rather
        // than a ParameterException, so the caller still gets a normal JSON reply.
        if (nid_to_find == null) {
            JsonObject jObj = new JsonObject();
            jObj.addProperty("status", "bad");
            jObj.addProperty("errorMsg", "you must have a nid");
            return jObj;
        }

        JsonObject jsonResp = new JsonObject();

        String name = DBHelper.getTextFromNid(nid_to_find);
        if (name != null) {
            jsonResp.addProperty("name", name);
        }
        jsonResp.addProperty("nid_signed", nid_to_find.toString());
        jsonResp.addProperty("nid_unsigned", Convert.toUnsignedLong(nid_to_find));

        Collection<NeuronsRecord> nrs = Db.useDSLContext(ctx -> {
            SelectConditionStep<NeuronsRecord> request;
            request = ctx.selectFrom(Neurons.NEURONS)
                    .where(Neurons.NEURONS.NID.eq(nid_to_find));
            // Ascending height order is what lets the loop below take the first frozen row it
            // meets as the earliest freeze.
            return request.orderBy(Neurons.NEURONS.HEIGHT.asc()).fetch();
        });

        JsonArray ja = new JsonArray(); 
        Boolean bFIRSTFREEZE = false;
        int freezeHeight = 0;
        for (NeuronsRecord nr : nrs) {
            JsonObject nro = new JsonObject();
            nro.addProperty("freeze", nr.getFreeze());
            nro.addProperty("latest", nr.getLatest());
            nro.addProperty("height", nr.getHeight());

            if (bFIRSTFREEZE == false && nr.getFreeze() == (byte) 1) {
                bFIRSTFREEZE = true;
                freezeHeight = nr.getHeight();
            }
            ja.add(nro);
        }

        // Zero doubles as "no freeze found", so a first freeze recorded at height 0 is not
        // reported either.
        if (freezeHeight > 0) {
            jsonResp.addProperty("freeze_height", freezeHeight);
        }

        jsonResp.add("neuron records", ja);

        return jsonResp;
    }


}
