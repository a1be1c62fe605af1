package brs;

import java.util.List;

/** Builds new transactions and keeps and spreads the unconfirmed ones. */
public interface TransactionProcessor {

  Transaction.Builder newTransactionBuilder(byte[] senderPublicKey, long amountNQT, long feeNQT, short deadline, Attachment attachment);

  /** Accepts the signed transaction into the mempool and sends it to peers; returns how many peers took it. */
  Integer broadcast(Transaction transaction) throws LegacyException.ValidationException;

  List<Transaction> getAllUnconfirmedTransactions();
}
