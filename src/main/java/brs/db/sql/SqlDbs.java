package brs.db.sql;

import brs.db.TransactionDb;
import brs.db.store.Dbs;

/** The database-backed Dbs of the node (MariaDB), handed out by Db.getDbsByDatabaseType(). */
class SqlDbs implements Dbs {

	private final TransactionDb transactionDb = new SqlTransactionDb();

	@Override
	public TransactionDb getTransactionDb() {
		return transactionDb;
	}
}
