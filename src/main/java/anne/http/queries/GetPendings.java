/*
 * Reports whether a neuron id has a pending intra-block relon. The nid is parsed first, and a bad
 * value returns an incorrect-parameter error instead of throwing. The lookup itself goes through
 * DBHelperInternal inside Db.useDSLContext, whose context the lambda does not use. A found record
 * is flattened into a one-element array.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelperInternal;
import anne.utils.exceptions.AE_HTTP;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

/**
 * Returns the pending intra-block relon for the given nid, if there is one
 */
public final class GetPendings extends APIServlet.JsonRequestHandler {

    public GetPendings() {
        super(new APITag[] {APITag.HYPERGRAPH}, "nid");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {
        long id = 0;
        try {
            id = Conversions.getNid(req, "nid", true);
        } catch (ParameterException e) {
            return AE_HTTP.ERROR_INCORRECT_REQUEST("nid parameter error", AE_HTTP.INCORRECT_PARAMETER);
        }
        // Copied into a final local so the lambda below can capture it; id is reassigned inside
        // the try block, so it is not effectively final.
        long ID = id;

        return Db.useDSLContext(ctx -> {
            JsonObject jObj = new JsonObject();
            NarrRecord narr = DBHelperInternal.checkForINTRATBLOCKPENDING_any(ID);
            if(narr == null) {
                jObj.addProperty("has_pending", false);
                jObj.addProperty("results", 0);
                // With no pending record, "result" is an empty string rather than an empty array,
                // so clients must check has_pending or results before reading it.
                jObj.addProperty("result","");
            } else {
                jObj.addProperty("has_pending", true);
                jObj.addProperty("results", 1);
                JsonArray jArr = new JsonArray();
                JsonObject jObj2 = new JsonObject();
                // Ids are written as unsigned decimal strings, so a negative signed id shows as
                // its unsigned value.
                jObj2.addProperty("txid", Convert.toUnsignedLong(narr.getTransactionId()));
                jObj2.addProperty("pending_msg",narr.getToS());
                if(narr.getSysRefTxid() != null) {
                    jObj2.addProperty("sys_ref_txid", Convert.toUnsignedLong(narr.getSysRefTxid()));
                } else {
                    // A missing system reference becomes "" so that the key is always present.
                    jObj2.addProperty("sys_ref_txid", "");
                }
                // The "time" key carries the block height, not a clock time.
                jObj2.addProperty("time", narr.getHeight());
                jArr.add(jObj2);

                //
                // Note, 'result' here is an _array_ of results, even if its only one object
                //
                jObj.add("result", jArr);
            }

            return jObj;
        });
    }

}
