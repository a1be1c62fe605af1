/*
 * Parses the txids parameter into signed longs, loads every payment relon matching those
 * transaction ids, and formats them with the payment-specific JsonHelper formatter instead of the
 * generic relon one.
 */
package anne.http.queries;

import anne.db.tables.records.RelonsPaymentRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * For looking up a list of Relon/Payments from a list of txids.
 */
public final class LookupPaymentTxids extends APIServlet.JsonRequestHandler {

    public LookupPaymentTxids() {
	super(new APITag[] { APITag.HYPERGRAPH, APITag.PAYMENTS }, "txids");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {

	String txidstr = req.getParameter("txids");
	// Transaction ids are read as signed longs, the same way LookupTxids reads them.
	List<Long> txids = Conversions.getSignedLongListFromArrayString(txidstr);
	Collection<RelonsPaymentRecord> dbRecords = DBHelper.getAllPaymentsByTXID(txids);
	return JsonHelper.processPaymentRelons(dbRecords);
    }
}
