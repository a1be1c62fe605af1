/*
 * Looks up the payment relon recorded for a transaction id and returns it as JSON, or returns a
 * plain success response when there is none.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.PaymentRelons;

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
        // A ParameterException from parsing txid is not caught here and goes back to the servlet.
        Long txid = Conversions.getNid(req, "txid", true);
        NarrRecord dbRecord = PaymentRelons.getPaymentRelon(txid);
        if (dbRecord!=null) {
            return JsonHelper.processRelon(dbRecord, "getPaymentRelon");
        }
        // An unknown txid is not an error: the caller gets the generic success body with no relon
        // fields.
        return JsonHelper.makeSuccessResponse();
    }

}
