package brs.unconfirmedtransactions;

import anne.peer.Peer;

import brs.Transaction;

import java.util.List;

/** The mempool: the transactions accepted but not yet in a block. */
public interface UnconfirmedTransactionStore {

  /** Adds it (the peer it came from, if any, is remembered as holding it); false when already held or expired. */
  boolean put(Transaction transaction, Peer peer);

  Transaction get(Long transactionId);

  boolean exists(Long transactionId);

  /** All held transactions, oldest first. */
  List<Transaction> getAll();

  void remove(Transaction transaction);

  void clear();
}
