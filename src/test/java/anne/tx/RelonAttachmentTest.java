package anne.tx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.crypto.Crypto;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.tx.tx.selfrelons.SelfRelonTx;

import brs.Attachment;
import brs.Transaction;
import brs.TransactionType;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RelonAttachmentTest {

  private static final String SECRET = "relon test secret phrase";
  private static final Collection<Map.Entry<String, Long>> PAYEES =
      List.of(new AbstractMap.SimpleEntry<>("-7770353147211057540", 400L), new AbstractMap.SimpleEntry<>("12345", 250L));

  @BeforeAll
  static void registerRelonTypes() {
    TransactionType.init(map -> {
      map.put(SelfRelonTx.ANNE_TYPE, Map.of((byte) 0, SelfRelonTx.INSTANCE));
      map.put(ChildRelonTx.ANNE_TYPE, Map.of((byte) 0, ChildRelonTx.INSTANCE));
    });
  }

  private static Transaction[] signedAndParsedBack(Attachment.AbstractAttachment attachment) throws Exception {
    Transaction transaction = new Transaction.Builder((byte) 1, Crypto.getPublicKey(SECRET), 650, 100, 2000, (short) 1440, attachment).build();
    transaction.sign(SECRET);
    Transaction fromBytes = Transaction.parseTransaction(transaction.getBytes());
    Transaction fromJson = Transaction.parseTransaction(transaction.getJsonObject());
    assertEquals(transaction.getId(), fromBytes.getId());
    assertEquals(transaction.getFullHash(), fromJson.getFullHash());
    assertTrue(fromBytes.verifySignature());
    assertTrue(fromJson.verifySignature());
    return new Transaction[] {fromBytes, fromJson};
  }

  @Test
  void selfRelonSurvivesBytesAndJson() throws Exception {
    SelfRelonAttachment sent = new SelfRelonAttachment(-42L, (byte) 7, 7776249509320308559L, (byte) 1, "7770353147211057540",
        PAYEES, 10, SelfRelonTx.INSTANCE);
    for (Transaction parsed : signedAndParsedBack(sent)) {
      SelfRelonAttachment got = (SelfRelonAttachment) parsed.getAttachment();
      assertEquals(sent.getFrom(), got.getFrom());
      assertEquals(sent.getType(), got.getType());
      assertEquals(sent.getReln(), got.getReln());
      assertEquals(sent.getToType(), got.getToType());
      assertEquals(sent.getToS(), got.getToS());
      assertEquals(sent.getToA(), got.getToA());
      assertEquals(sent.getRecipients(), got.getRecipients());
      assertEquals(SelfRelonTx.INSTANCE, parsed.getType());
    }
  }

  @Test
  void childRelonSurvivesBytesAndJson() throws Exception {
    ChildRelonAttachment sent = new ChildRelonAttachment(99L, (byte) 1, -5L, (byte) 7, "a name with ünïcode", 0x1F2E,
        PAYEES, 10, ChildRelonTx.INSTANCE);
    for (Transaction parsed : signedAndParsedBack(sent)) {
      ChildRelonAttachment got = (ChildRelonAttachment) parsed.getAttachment();
      assertEquals(sent.getFrom(), got.getFrom());
      assertEquals(sent.getType(), got.getType());
      assertEquals(sent.getReln(), got.getReln());
      assertEquals(sent.getToType(), got.getToType());
      assertEquals(sent.getTo(), got.getTo());
      assertEquals(sent.getFlathexint(), got.getFlathexint());
      assertEquals(sent.getRecipients(), got.getRecipients());
      assertEquals(ChildRelonTx.INSTANCE, parsed.getType());
    }
  }
}
