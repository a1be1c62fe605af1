package brs.db.sql;

import brs.db.store.Stores;
import brs.unconfirmedtransactions.UnconfirmedTransactionStore;

/** Stores of the node: the mempool, and the thread-bound database transaction of Db. */
public class SqlStores implements Stores {

	private final UnconfirmedTransactionStore unconfirmedTransactionStore;

	public SqlStores(UnconfirmedTransactionStore unconfirmedTransactionStore) {
		this.unconfirmedTransactionStore = unconfirmedTransactionStore;
	}

	@Override
	public void beginTransaction() {
		Db.beginTransaction();
	}

	@Override
	public void commitTransaction() {
		Db.commitTransaction();
	}

	@Override
	public void rollbackTransaction() {
		Db.rollbackTransaction();
	}

	@Override
	public void endTransaction() {
		Db.endTransaction();
	}

	@Override
	public UnconfirmedTransactionStore getUnconfirmedTransactionStore() {
		return unconfirmedTransactionStore;
	}
}
