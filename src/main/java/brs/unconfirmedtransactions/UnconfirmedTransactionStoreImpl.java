package brs.unconfirmedtransactions;

import anne.peer.Peer;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.attachment.SelfRelonAttachment;

import brs.Attachment;
import brs.Transaction;
import brs.services.TimeService;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mempool. Besides the transactions (by id and by full hash) it keeps, per transaction, the
 * fingerprints of the peers known to hold it (so a broadcast skips them), and per account the
 * "scat" delta: the net change the held transactions will bring to its balance once confirmed.
 */
public class UnconfirmedTransactionStoreImpl implements UnconfirmedTransactionStore {

  private static final Logger logger = LoggerFactory.getLogger(UnconfirmedTransactionStoreImpl.class);

  private final TimeService timeService;
  private final Map<Long, Transaction> transactions = new LinkedHashMap<>();
  private final Map<String, Transaction> transactionsByFullHash = new HashMap<>();
  private final Map<Long, Set<String>> fingerprints = new HashMap<>();
  private final Map<Long, Long> scatDeltas = new HashMap<>();
  private volatile Consumer<Transaction> rebroadcaster;

  public UnconfirmedTransactionStoreImpl(TimeService timeService) {
    this.timeService = timeService;
  }

  /** What wipeFingerprints(true) hands every held transaction to (the processor's peer send). */
  public void setRebroadcaster(Consumer<Transaction> rebroadcaster) {
    this.rebroadcaster = rebroadcaster;
  }

  @Override
  public synchronized boolean put(Transaction transaction, Peer peer) {
    if (transactions.containsKey(transaction.getId())) {
      if (peer != null) {
        addFingerprint(transaction.getId(), peer.getAnnouncedAddress());
      }
      return false;
    }
    if (timeService != null && transaction.getExpiration() < timeService.getSecondsElaspsedSinceEpoch()) {
      return false;
    }
    transactions.put(transaction.getId(), transaction);
    transactionsByFullHash.put(transaction.getFullHash(), transaction);
    if (peer != null) {
      addFingerprint(transaction.getId(), peer.getAnnouncedAddress());
    }
    changeScatDeltas(transaction, 1);
    return true;
  }

  @Override
  public synchronized Transaction get(Long transactionId) {
    return transactions.get(transactionId);
  }

  @Override
  public synchronized boolean exists(Long transactionId) {
    return transactions.containsKey(transactionId);
  }

  @Override
  public synchronized List<Transaction> getAll() {
    return new ArrayList<>(transactions.values());
  }

  @Override
  public synchronized void remove(Transaction transaction) {
    Transaction removed = transactions.remove(transaction.getId());
    if (removed != null) {
      transactionsByFullHash.remove(removed.getFullHash());
      fingerprints.remove(removed.getId());
      changeScatDeltas(removed, -1);
    }
  }

  @Override
  public synchronized void clear() {
    transactions.clear();
    transactionsByFullHash.clear();
    fingerprints.clear();
    scatDeltas.clear();
  }

  /** The held transaction with this full hash (hex), or null. */
  public synchronized Transaction getTransactionInChache(String fullHash) {
    return fullHash == null ? null : transactionsByFullHash.get(fullHash);
  }

  /** Net change the held transactions bring to the account, or null when they touch it not at all. */
  public synchronized Long getUnconfScatDelta(Long accountId) {
    return scatDeltas.get(accountId);
  }

  public synchronized void addFingerprint(long transactionId, String peerAddress) {
    if (peerAddress != null && transactions.containsKey(transactionId)) {
      fingerprints.computeIfAbsent(transactionId, k -> new HashSet<>()).add(peerAddress);
    }
  }

  public synchronized boolean hasFingerprint(long transactionId, String peerAddress) {
    Set<String> holders = fingerprints.get(transactionId);
    return holders != null && peerAddress != null && holders.contains(peerAddress);
  }

  /** Forgets which peers hold what; with rebroadcast, sends every held transaction out again. */
  public void wipeFingerprints(boolean rebroadcast) {
    List<Transaction> all;
    synchronized (this) {
      fingerprints.clear();
      all = new ArrayList<>(transactions.values());
    }
    Consumer<Transaction> sender = rebroadcaster;
    if (rebroadcast && sender != null) {
      for (Transaction transaction : all) {
        try {
          sender.accept(transaction);
        } catch (RuntimeException e) {
          logger.warn("rebroadcast of {} failed: {}", transaction.getStringId(), e.toString());
        }
      }
    }
  }

  public synchronized JsonObject getJO() {
    JsonObject json = new JsonObject();
    json.addProperty("unconfirmed_cnt", transactions.size());
    JsonArray deltas = new JsonArray();
    for (Map.Entry<Long, Long> entry : scatDeltas.entrySet()) {
      JsonObject delta = new JsonObject();
      delta.addProperty("nid", Convert.toUnsignedLong(entry.getKey()));
      delta.addProperty("scat_delta", entry.getValue());
      deltas.add(delta);
    }
    json.add("scat_deltas", deltas);
    JsonArray txs = new JsonArray();
    for (Transaction transaction : transactions.values()) {
      JsonObject tx = new JsonObject();
      tx.addProperty("transaction", transaction.getStringId());
      tx.addProperty("fullHash", transaction.getFullHash());
      Set<String> holders = fingerprints.get(transaction.getId());
      tx.addProperty("fingerprints", holders == null ? 0 : holders.size());
      txs.add(tx);
    }
    json.add("transactions", txs);
    return json;
  }

  private void changeScatDeltas(Transaction transaction, int sign) {
    addScatDelta(transaction.getSenderId(), -sign * Convert.safeAdd(transaction.getAmountNQT(), transaction.getFeeNQT()));
    Collection<List<Long>> recipients = relonRecipients(transaction.getAttachment());
    if (recipients != null && !recipients.isEmpty()) {
      for (List<Long> recipient : recipients) {
        addScatDelta(recipient.get(0), sign * recipient.get(1));
      }
    } else if (transaction.getRecipientId() != 0 && transaction.getType().hasRecipient()) {
      addScatDelta(transaction.getRecipientId(), sign * transaction.getAmountNQT());
    }
  }

  private static Collection<List<Long>> relonRecipients(Attachment attachment) {
    if (attachment instanceof SelfRelonAttachment) {
      return ((SelfRelonAttachment) attachment).getRecipients();
    }
    if (attachment instanceof ChildRelonAttachment) {
      return ((ChildRelonAttachment) attachment).getRecipients();
    }
    return null;
  }

  private void addScatDelta(long accountId, long change) {
    if (change == 0) {
      return;
    }
    long value = scatDeltas.getOrDefault(accountId, 0L) + change;
    if (value == 0) {
      scatDeltas.remove(accountId);
    } else {
      scatDeltas.put(accountId, value);
    }
  }
}
