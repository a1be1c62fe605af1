/*
 * Debug view of the merges recorded for one nid. It parses nid and echoes it as given and in
 * signed and unsigned form. For each merge record from MergeHelper.getMergedWith, it adds the
 * transaction, nid, height and system-reference ids as unsigned strings. Each record's
 * system-reference txid is looked up as a relon, and the originating request is attached as
 * processed JSON, or "not found" when no relon matches. The list sits under debug.merged_withs.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;
import anne.utils.MergeHelper;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class Debug_investigateMerge extends APIServlet.JsonRequestHandler {

    /**
     * Shared by the constructor's parameter registration and the lookup in processRequest, so both
     * use the same name.
     */
    static String NID_PARAMETER = "nid";

    public Debug_investigateMerge() {
        super(new APITag[]{APITag.DEBUG, APITag.UTILS}, NID_PARAMETER);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        String nid = req.getParameter(NID_PARAMETER);
        Long nidLong = Conversions.getSignedLong(nid);

        JsonObject jsonResp = new JsonObject();
        // The raw parameter is echoed so the caller can compare it with the two normalized forms
        // below.
        jsonResp.addProperty("signed_or_unsigned_nid", nid);
        jsonResp.addProperty("id_signed", nidLong.toString());
        jsonResp.addProperty("id_unsigned", Conversions.getUnsignedString(nidLong));

        JsonObject jo = new JsonObject();

        JsonArray mergedWiths = new JsonArray();
        Collection<NarrRecord> mergedWithRels = MergeHelper.getMergedWith(nidLong);
        for (NarrRecord mw : mergedWithRels) {
            JsonObject jo2 = new JsonObject();
            jo2.addProperty("merged_into_docu_txid", Conversions.getUnsignedString(mw.getTransactionId()));
            jo2.addProperty("merged_absorbed", Conversions.getUnsignedString(mw.getFromNid()));
            jo2.addProperty("merged_survivor", Conversions.getUnsignedString(mw.getFromNid()));
            jo2.addProperty("merged_height", Conversions.getUnsignedString(mw.getHeight()));
            jo2.addProperty("merged_sysreftxid", Conversions.getUnsignedString(mw.getSysRefTxid()));
            // The object is added before its original_request field is set; the array holds the
            // object itself, so the later field still appears in the output.
            mergedWiths.add(jo2);

            RelonsRecord originalRequest = DBHelper.lookupRelonByTXID(mw.getSysRefTxid());
            if (originalRequest == null) {
                jo2.addProperty("original_request", "not found");
            } else {
                JsonElement je = JsonHelper.processRelonsRecord(originalRequest);
                jo2.add("original_request", je);
            }
        }
        jo.add("merged_withs", mergedWiths);
        jsonResp.add("debug", jo);

        return jsonResp;
    }


}
