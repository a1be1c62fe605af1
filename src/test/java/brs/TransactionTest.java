package brs;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.BlockchainImpl;
import anne.TestDb;
import anne.TransactionServiceImpl;
import anne.crypto.Crypto;

import brs.services.impl.AccountServiceImpl;

import org.junit.jupiter.api.Test;

class TransactionTest {

  static final String SECRET = "transaction test secret phrase";

  static Transaction signedPayment(long amountNQT, long feeNQT, int timestamp) throws LegacyException.NotValidException {
    Transaction transaction = new Transaction.Builder((byte) 1, Crypto.getPublicKey(SECRET), amountNQT, feeNQT, timestamp, (short) 1440,
        Attachment.ORDINARY_PAYMENT).recipientId(7770353147211057540L).build();
    transaction.sign(SECRET);
    return transaction;
  }

  @Test
  void signedTransactionSurvivesBytesAndAChangedByteFailsVerification() throws Exception {
    Transaction transaction = signedPayment(500, 100, 1000);

    Transaction parsed = Transaction.parseTransaction(transaction.getBytes());
    assertEquals(transaction.getId(), parsed.getId());
    assertEquals(transaction.getFullHash(), parsed.getFullHash());
    assertEquals(transaction.getSenderId(), parsed.getSenderId());
    assertTrue(parsed.verifySignature());

    byte[] bytes = transaction.getBytes();
    bytes[48] ^= 1; // first byte of the amount
    Transaction tampered = Transaction.parseTransaction(bytes);
    assertFalse(tampered.verifySignature());
  }

  @Test
  void feeBelowTheMinimumIsRefused() throws Exception {
    TestDb.init();
    TransactionServiceImpl service = new TransactionServiceImpl(new AccountServiceImpl(), new BlockchainImpl());

    assertThrows(LegacyException.NotCurrentlyValidException.class, () -> service.validate(signedPayment(500, 99, 1000)));
    assertDoesNotThrow(() -> service.validate(signedPayment(500, 100, 1000)));
  }
}
