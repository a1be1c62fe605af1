package brs;

import static anne.db.tables.AccountBalance.ACCOUNT_BALANCE;

import anne.ANNE;
import anne.Block;
import anne.BlockchainProcessorImpl;
import anne.TopBlockAtBroadcast;
import anne.external_data.ChaindataWebsocket;
import anne.net.NetworkParametersAnneBase;
import anne.peer.Peer;
import anne.peer.PeerImpl;
import anne.peer.Peers;
import anne.props.Props;
import anne.utils.ANNEPostBlock;

import brs.db.sql.Db;
import brs.services.TimeService;
import brs.services.TransactionService;
import brs.unconfirmedtransactions.UnconfirmedTransactionStore;
import brs.unconfirmedtransactions.UnconfirmedTransactionStoreImpl;
import brs.util.JSON;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accepts transactions into the mempool (signature, public key, validation by the transaction
 * service, then the unconfirmed balance reservation that refuses double spends), sends them to
 * the peers and keeps the mempool in step with the blocks.
 */
public class TransactionProcessorImpl implements TransactionProcessor {

  private static final Logger logger = LoggerFactory.getLogger(TransactionProcessorImpl.class);
  private static final String PROCESS_TRANSACTIONS = "processTransactions";

  private final TransactionService transactionService;
  private final Blockchain blockchain;
  private final TimeService timeService;
  private final UnconfirmedTransactionStore unconfirmedTransactionStore;
  private final ExecutorService relayService = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "transaction relay");
    thread.setDaemon(true);
    return thread;
  });

  /** True while the held transactions' unconfirmed balance changes are applied. */
  private boolean unconfirmedApplied = true;

  public TransactionProcessorImpl(TransactionService transactionService, Blockchain blockchain, TimeService timeService,
                                  UnconfirmedTransactionStore unconfirmedTransactionStore) {
    this.transactionService = transactionService;
    this.blockchain = blockchain;
    this.timeService = timeService;
    this.unconfirmedTransactionStore = unconfirmedTransactionStore;
    if (unconfirmedTransactionStore instanceof UnconfirmedTransactionStoreImpl) {
      ((UnconfirmedTransactionStoreImpl) unconfirmedTransactionStore).setRebroadcaster(this::sendToPeers);
    }
    // the mempool starts empty: nothing a previous run held stays reserved
    Db.useDSLContext(ctx -> ctx.update(ACCOUNT_BALANCE).set(ACCOUNT_BALANCE.UNCONFIRMED_BALANCE, ACCOUNT_BALANCE.BALANCE)
        .where(ACCOUNT_BALANCE.LATEST.isTrue()).execute());
  }

  @Override
  public Transaction.Builder newTransactionBuilder(byte[] senderPublicKey, long amountNQT, long feeNQT, short deadline, Attachment attachment) {
    int timestamp = timeService.getSecondsElaspsedSinceEpoch();
    Transaction.Builder builder = new Transaction.Builder((byte) 1, senderPublicKey, amountNQT, feeNQT, timestamp, deadline,
        (Attachment.AbstractAttachment) attachment);
    Block ecBlock = new TopBlockAtBroadcast(blockchain).getECBlock(timestamp);
    builder.ecBlockHeight(ecBlock.getHeight()).ecBlockId(ecBlock.getId());
    return builder;
  }

  @Override
  public Integer broadcast(Transaction transaction) throws LegacyException.ValidationException {
    if (!transaction.verifySignature()) {
      throw new LegacyException.NotValidException("Transaction signature verification failed");
    }
    if (!unconfirmedTransactionStore.exists(transaction.getId())) {
      processTransaction(transaction, null);
    }
    return sendToPeers(transaction);
  }

  /**
   * Takes the transaction into the mempool. Returns false when it is already held or already in
   * the chain; throws when it is invalid or its sender cannot cover it.
   */
  public boolean processTransaction(Transaction transaction, Peer peer) throws LegacyException.ValidationException {
    if (timeService != null && transaction.getExpiration() < timeService.getSecondsElaspsedSinceEpoch()) {
      throw new LegacyException.NotCurrentlyValidException("Transaction has expired");
    }
    if (!transaction.verifySignature()) {
      throw new LegacyException.NotValidException("Transaction signature verification failed");
    }
    synchronized (unconfirmedTransactionStore) {
      if (unconfirmedTransactionStore.exists(transaction.getId())) {
        unconfirmedTransactionStore.put(transaction, peer);
        return false;
      }
      if (blockchain != null && blockchain.getTransaction(transaction.getId()) != null) {
        return false;
      }
      if (!transactionService.verifyPublicKey(transaction)) {
        throw new LegacyException.NotValidException("Wrong public key");
      }
      transactionService.validate(transaction);
      if (unconfirmedApplied && !transactionService.applyUnconfirmedBalanceChanges(transaction)) {
        throw new LegacyException.NotCurrentlyValidException("Double spending or insufficient balance");
      }
      if (!unconfirmedTransactionStore.put(transaction, peer)) {
        if (unconfirmedApplied) {
          transactionService.undoUnconfirmed(transaction);
        }
        throw new LegacyException.NotCurrentlyValidException("Transaction has expired");
      }
    }
    NetworkParametersAnneBase networkParameters = NetworkParametersAnneBase.getInstance();
    if (networkParameters != null) {
      networkParameters.unconfirmedTransactionAdded(transaction);
      if (transaction.getType() == TransactionType.Payment.ORDINARY) {
        networkParameters.inbound_mempool_paymentTX(transaction.getSenderId(), transaction.getRecipientId(), transaction.getAmountNQT());
      }
    }
    BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
    if (bpi != null && bpi.bWEBSOCKETS_ON && bpi.isLive()) {
      ChaindataWebsocket.publishMEMPOOLTX(transaction);
    }
    return true;
  }

  /** The P2P "processTransactions" request: takes the peer's transactions in and relays the new ones. */
  public JsonObject processPeerTransactions(JsonObject request, Peer peer) {
    JsonObject response = new JsonObject();
    PeerImpl self = Peers.getSelfPeer();
    if (self != null && !self.bMEMPOOL_ON) {
      response.addProperty("accepted", 0);
      response.addProperty("soft_error", "mempool is off.");
      response.addProperty("mempool_off", "1");
      return response;
    }
    JsonElement transactionsData = request.get("transactions");
    if (transactionsData == null || !transactionsData.isJsonArray()) {
      response.addProperty("error", "no transactions");
      return response;
    }
    TopBlockAtBroadcast tbab = new TopBlockAtBroadcast(blockchain);
    int accepted = 0;
    List<Transaction> toRelay = new ArrayList<>();
    for (JsonElement transactionData : transactionsData.getAsJsonArray()) {
      try {
        Transaction transaction = Transaction.parseTransaction(transactionData.getAsJsonObject());
        if (!tbab.verifyTXMEMPOOLViaTBAP(peer, transaction)) {
          continue;
        }
        if (processTransaction(transaction, peer)) {
          toRelay.add(transaction);
        }
        accepted++;
      } catch (LegacyException.ValidationException | RuntimeException e) {
        logger.debug("transaction from peer {} refused: {}", peer == null ? null : peer.getAnnouncedAddress(), e.toString());
      }
    }
    if (!toRelay.isEmpty()) {
      relayService.submit(() -> toRelay.forEach(this::sendToPeers));
    }
    response.addProperty("accepted", accepted);
    return response;
  }

  /** Sends the transaction to the live peers that take mempool transactions and don't hold it yet. */
  public int sendToPeers(Transaction transaction) {
    JsonObject request = new JsonObject();
    request.addProperty("requestType", PROCESS_TRANSACTIONS);
    JsonArray transactionsData = new JsonArray();
    transactionsData.add(transaction.getJsonObject());
    request.add("transactions", transactionsData);
    BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
    JsonElement preparedRequest = JSON.prepareRequest(request, bpi.getANNODEMODE(), ANNE.getPropertyService().getInt(Props.P2P_PORT));
    UnconfirmedTransactionStoreImpl store = unconfirmedTransactionStore instanceof UnconfirmedTransactionStoreImpl
        ? (UnconfirmedTransactionStoreImpl) unconfirmedTransactionStore : null;
    TopBlockAtBroadcast tbab = new TopBlockAtBroadcast(blockchain);
    int sentTo = 0;
    for (Peer peer : Peers.getActiveLIVEMODEPeers()) {
      String address = peer.getAnnouncedAddress();
      if (store != null && store.hasFingerprint(transaction.getId(), address)) {
        continue;
      }
      if (peer instanceof PeerImpl && !((PeerImpl) peer).bMEMPOOL_ON) {
        continue;
      }
      if (!Peers.peerIsEligibleForSending(peer, false) || !tbab.verifyTXMEMPOOLViaTBAP_fromUsToThem(peer, transaction)) {
        continue;
      }
      try {
        JsonObject response = peer.send(preparedRequest);
        if (response != null && response.get("error") == null) {
          if (response.get("mempool_off") != null && peer instanceof PeerImpl) {
            ((PeerImpl) peer).bMEMPOOL_ON = false;
            continue;
          }
          sentTo++;
          if (store != null) {
            store.addFingerprint(transaction.getId(), address);
          }
        }
      } catch (RuntimeException e) {
        logger.debug("sending transaction {} to {} failed: {}", transaction.getStringId(), address, e.toString());
      }
    }
    return sentTo;
  }

  @Override
  public List<Transaction> getAllUnconfirmedTransactions() {
    return unconfirmedTransactionStore.getAll();
  }

  /**
   * Undoes the held transactions' unconfirmed balance changes (they stay held); called before a
   * block is validated and applied or popped off.
   */
  public void requeueAllUnconfirmedTransactions() {
    synchronized (unconfirmedTransactionStore) {
      if (!unconfirmedApplied) {
        return;
      }
      List<Transaction> all = unconfirmedTransactionStore.getAll();
      for (int i = all.size() - 1; i >= 0; i--) {
        transactionService.undoUnconfirmed(all.get(i));
      }
      unconfirmedApplied = false;
    }
  }

  /**
   * After a block: drops the transactions it confirmed and the expired ones, and applies the
   * unconfirmed changes of the rest again, dropping those the balances no longer cover.
   */
  public void reapplyUnconfirmedTransactions(List<Transaction> transactionsJustConfirmed) {
    List<Transaction> removed = new ArrayList<>();
    synchronized (unconfirmedTransactionStore) {
      Set<Long> confirmedIds = new HashSet<>();
      if (transactionsJustConfirmed != null) {
        for (Transaction transaction : transactionsJustConfirmed) {
          confirmedIds.add(transaction.getId());
        }
      }
      int now = timeService == null ? 0 : timeService.getSecondsElaspsedSinceEpoch();
      for (Transaction transaction : unconfirmedTransactionStore.getAll()) {
        boolean confirmed = confirmedIds.contains(transaction.getId());
        boolean expired = timeService != null && transaction.getExpiration() < now;
        if (confirmed || expired) {
          if (unconfirmedApplied) {
            transactionService.undoUnconfirmed(transaction);
          }
          unconfirmedTransactionStore.remove(transaction);
          removed.add(transaction);
          if (!confirmed) {
            ANNEPostBlock.mempoolTXRemoved(transaction.getId());
          }
        } else if (!unconfirmedApplied && !transactionService.applyUnconfirmedBalanceChanges(transaction)) {
          unconfirmedTransactionStore.remove(transaction);
          removed.add(transaction);
          ANNEPostBlock.mempoolTXRemoved(transaction.getId());
        }
      }
      unconfirmedApplied = true;
    }
    notifyRemoved(removed);
  }

  /** Takes the transactions of a popped-off block back into the mempool where they still fit. */
  public void processLater(Collection<Transaction> transactions) {
    for (Transaction transaction : transactions) {
      try {
        processTransaction(Transaction.parseTransaction(transaction.getBytes()), null);
      } catch (LegacyException.ValidationException | RuntimeException e) {
        logger.debug("popped-off transaction {} not taken back: {}", transaction.getStringId(), e.toString());
      }
    }
  }

  /** Empties the mempool, giving back every reserved unconfirmed balance. */
  public void nukeTheMempool() {
    List<Transaction> removed;
    synchronized (unconfirmedTransactionStore) {
      removed = unconfirmedTransactionStore.getAll();
      if (unconfirmedApplied) {
        for (int i = removed.size() - 1; i >= 0; i--) {
          transactionService.undoUnconfirmed(removed.get(i));
        }
      }
      unconfirmedTransactionStore.clear();
      unconfirmedApplied = true;
    }
    for (Transaction transaction : removed) {
      ANNEPostBlock.mempoolTXRemoved(transaction.getId());
    }
    notifyRemoved(removed);
  }

  private void notifyRemoved(List<Transaction> removed) {
    NetworkParametersAnneBase networkParameters = NetworkParametersAnneBase.getInstance();
    if (networkParameters != null) {
      for (Transaction transaction : removed) {
        networkParameters.unconfirmedTransactionRemoved(transaction);
      }
    }
  }
}
