package brs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.BlockchainImpl;
import anne.TestDb;
import anne.TransactionServiceImpl;

import brs.services.impl.AccountServiceImpl;

import org.junit.jupiter.api.Test;

class TransactionTypeTest {

  @Test
  void applyingAndUndoingAnUnconfirmedPaymentLeavesTheBalances() throws Exception {
    TestDb.init();
    Transaction payment = TransactionTest.signedPayment(300, 100, 1000);
    Account.getOrAddAccount(payment.getSenderId()).addToBalanceAndUnconfirmedBalanceNQT(1000);
    TransactionServiceImpl service = new TransactionServiceImpl(new AccountServiceImpl(), new BlockchainImpl());

    assertTrue(service.applyUnconfirmedBalanceChanges(payment));
    Account sender = Account.getAccount(payment.getSenderId());
    assertEquals(600, sender.getUnconfirmedBalanceNQT());
    assertEquals(1000, sender.getBalanceNQT());

    service.undoUnconfirmed(payment);
    sender = Account.getAccount(payment.getSenderId());
    assertEquals(1000, sender.getUnconfirmedBalanceNQT());
    assertEquals(1000, sender.getBalanceNQT());
  }
}
