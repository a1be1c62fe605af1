package brs.db;

import anne.db.tables.records.TransactionRecord;
import brs.LegacyException;
import brs.Transaction;

public interface TransactionDb {

	/** Rebuilds the chain transaction stored in a row of the transaction table. */
	Transaction loadTransaction(TransactionRecord record) throws LegacyException.ValidationException;
}
