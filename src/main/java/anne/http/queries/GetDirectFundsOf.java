/*
 * Returns every chain transaction whose recipient is the given nid, read straight from the
 * TRANSACTION table and formatted by JsonHelper.processChainTransactions.
 */
package anne.http.queries;

import anne.db.tables.Transaction;
import anne.db.tables.records.TransactionRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.JsonHelper;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.jooq.SelectConditionStep;

public final class GetDirectFundsOf extends APIServlet.JsonRequestHandler
{
	public GetDirectFundsOf()
	{
		super(new APITag[] {APITag.HYPERGRAPH}, "nid");
	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException
	{
		long nid = Conversions.getNid(req, "nid", true);
		Collection<TransactionRecord> dbRecords = null; 
				
		// Only the recipient side is filtered, so transactions sent by the nid are not included.
		// No ordering or limit is applied, so all matching rows are fetched.
		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<TransactionRecord> request =  ctx.selectFrom(Transaction.TRANSACTION)
	        	.where(Transaction.TRANSACTION.RECIPIENT_ID.eq(nid)); 
			return request.fetch();
		});

		return JsonHelper.processChainTransactions(dbRecords);
	}

	 
}
