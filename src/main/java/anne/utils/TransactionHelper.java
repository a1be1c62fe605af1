/*
 * Fetches, through Db.useDSLContext, every transaction row with DB_ID at least db_id whose sender
 * or recipient is nid.
 */
package anne.utils;

import anne.db.tables.Transaction;
import anne.db.tables.records.TransactionRecord;

import brs.db.sql.Db;

import java.util.Collection;

import org.jooq.SelectConditionStep;

public class TransactionHelper {

	// all transactions sent or received by nid, from db_id on
	public static Collection<TransactionRecord> getAllMyRealTransactions(long nid, long db_id) {
		
		Collection<TransactionRecord> dbRecords = null;

		dbRecords = Db.useDSLContext(ctx -> {
			SelectConditionStep<TransactionRecord> request = ctx.selectFrom(Transaction.TRANSACTION)
					.where(Transaction.TRANSACTION.DB_ID.greaterOrEqual(db_id));
			// jOOQ's select builder is mutable, so this and() adds to the same query even though
			// its result is ignored, giving DB_ID >= db_id AND (SENDER_ID = nid OR RECIPIENT_ID =
			// nid).
			request.and(Transaction.TRANSACTION.SENDER_ID.eq(nid).or(Transaction.TRANSACTION.RECIPIENT_ID.eq(nid)));
			return request.fetch();
		});

		return dbRecords;
		
	}

}
