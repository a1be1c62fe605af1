package anne.tx;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import anne.TestDb;
import anne.crypto.Crypto;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.utils.Consts;

import brs.Account;
import brs.Transaction;
import brs.TransactionType;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ChildRelonTextTest {

  @Test
  void aChildRelonWithATextTargetValidates() throws Exception {
    TestDb.init();
    TransactionType.init(map -> map.put(ChildRelonTx.ANNE_TYPE, Map.of((byte) 0, ChildRelonTx.INSTANCE)));
    byte[] publicKey = Crypto.getPublicKey("child relon text test phrase");
    Account.getOrAddAccount(Account.getId(publicKey)).addToBalanceAndUnconfirmedBalanceNQT(100000);
    ChildRelonAttachment text = new ChildRelonAttachment(99L, (byte) 1, Consts.NID_AKA, (byte) 3, "a text name", 0,
        List.of(), 10, ChildRelonTx.INSTANCE);
    Transaction transaction = new Transaction.Builder((byte) 1, publicKey, Consts.ANNIES_CHILD_RELON, 100, 2000, (short) 1440, text).build();
    assertDoesNotThrow(() -> ChildRelonTx.INSTANCE.validateAttachment(transaction));
  }
}
