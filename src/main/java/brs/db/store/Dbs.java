package brs.db.store;

import brs.db.TransactionDb;

public interface Dbs {

	TransactionDb getTransactionDb();
}
