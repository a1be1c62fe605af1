package brs.db.store;

import brs.unconfirmedtransactions.UnconfirmedTransactionStore;

/** The stores of the node, and the database transaction of the calling thread around their work. */
public interface Stores {

	void beginTransaction();

	void commitTransaction();

	void rollbackTransaction();

	void endTransaction();

	UnconfirmedTransactionStore getUnconfirmedTransactionStore();
}
