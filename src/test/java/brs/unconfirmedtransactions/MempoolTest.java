package brs.unconfirmedtransactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.BlockchainImpl;
import anne.TestDb;
import anne.TransactionServiceImpl;
import anne.crypto.Crypto;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionProcessorImpl;
import brs.services.TimeService;
import brs.services.impl.TimeServiceImpl;
import brs.services.impl.AccountServiceImpl;

import org.junit.jupiter.api.Test;

class MempoolTest {

  private static final String SECRET = "mempool test secret phrase";
  private static final TimeService TIME = new TimeServiceImpl();

  private static Transaction signedPayment(long amountNQT) throws LegacyException.NotValidException {
    Transaction transaction = new Transaction.Builder((byte) 1, Crypto.getPublicKey(SECRET), amountNQT, 100, TIME.getSecondsElaspsedSinceEpoch(), (short) 1440,
        Attachment.ORDINARY_PAYMENT).recipientId(7770353147211057540L).build();
    transaction.sign(SECRET);
    return transaction;
  }

  @Test
  void aSecondSpendOfTheSameBalanceIsRefused() throws Exception {
    TestDb.init();
    Transaction first = signedPayment(600);
    Transaction second = signedPayment(500);
    Account.getOrAddAccount(first.getSenderId()).addToBalanceAndUnconfirmedBalanceNQT(1000);
    BlockchainImpl blockchain = new BlockchainImpl();
    UnconfirmedTransactionStoreImpl store = new UnconfirmedTransactionStoreImpl(TIME);
    TransactionProcessorImpl processor = new TransactionProcessorImpl(
        new TransactionServiceImpl(new AccountServiceImpl(), blockchain), blockchain, TIME, store);

    assertTrue(processor.processTransaction(first, null));
    assertThrows(LegacyException.NotCurrentlyValidException.class, () -> processor.processTransaction(second, null));

    assertEquals(1, store.getAll().size());
    assertEquals(first.getId(), store.getAll().get(0).getId());
    assertEquals(-700L, store.getUnconfScatDelta(first.getSenderId()));
    assertEquals(300, Account.getAccount(first.getSenderId()).getUnconfirmedBalanceNQT());
  }

  @Test
  void aRestartFreesWhatTheLostMempoolHeld() throws Exception {
    TestDb.init();
    Transaction payment = signedPayment(600);
    Account.getOrAddAccount(payment.getSenderId()).addToBalanceAndUnconfirmedBalanceNQT(1000);
    BlockchainImpl blockchain = new BlockchainImpl();
    new TransactionProcessorImpl(new TransactionServiceImpl(new AccountServiceImpl(), blockchain), blockchain, TIME,
        new UnconfirmedTransactionStoreImpl(TIME)).processTransaction(payment, null);
    assertEquals(300, Account.getAccount(payment.getSenderId()).getUnconfirmedBalanceNQT());

    new TransactionProcessorImpl(new TransactionServiceImpl(new AccountServiceImpl(), blockchain), blockchain, TIME,
        new UnconfirmedTransactionStoreImpl(TIME));
    assertEquals(1000, Account.getAccount(payment.getSenderId()).getUnconfirmedBalanceNQT());
  }
}
