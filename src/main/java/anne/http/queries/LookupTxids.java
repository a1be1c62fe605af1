/*
 * Loads the relons that match a list of transaction ids and returns them through
 * JsonHelper.processRelons. LookupPaymentTxids performs the payment version of this lookup.
 */
package anne.http.queries;

import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;

import brs.http.APIServlet;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public final class LookupTxids extends APIServlet.JsonRequestHandler {

    public LookupTxids() {
	super(new APITag[] { APITag.HYPERGRAPH }, "txids");
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) {

	String txidstr = req.getParameter("txids");
	// Txids use the signed parser while nid lists elsewhere use the unsigned one, so callers must
	// send each kind of id in its matching form.
	List<Long> txids = Conversions.getSignedLongListFromArrayString(txidstr);
	Collection<NarrRecord> dbRecords;
	dbRecords = DBHelper.getRelonsByTxids(txids);

	return JsonHelper.processRelons(dbRecords);
    }

}
