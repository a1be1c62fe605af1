/*
 * Defines a child-relon transaction subtype. Its validation reuses the validateAttachment it
 * inherits, and the two validation entry points differ only in the shared state they set first.
 * Applying it moves the transaction amount with SteelYard. Finalising the grace period settles
 * through ASDF2.settleASDF_viaTrigger. Both parseAttachment overloads build a ChildRelonAttachment
 * tied to INSTANCE, so the binary and JSON forms decode to the same attachment type.
 */
package anne.tx.tx.childrelons;

import anne.db.tables.records.NarrRecord;
import anne.tx.attachment.ChildRelonAttachment;
import anne.utils.ASDF2;
import anne.utils.Fromception;
import anne.utils.SteelYard;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;

public class ASDFChildTriggerTx extends ChildRelonTx {

  /**
   * Shared instance that every parsed attachment is tied to; the parse methods pass this, not the
   * receiving object.
   */
  public static final TransactionType INSTANCE = new ASDFChildTriggerTx();

  public static final byte ASDF_TRIGGER_SUBTYPE = 12;

  @Override
  public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
    // The inherited chase flag is set before the shared validation runs. The method then returns
    // passthruOuts as that validation left it.
    bDOINGCHASE = true;
    validateAttachment(transaction);
    return passthruOuts;
  }

  @Override
  public void validateWithFromception(Transaction transaction,Fromception fc) throws LegacyException.ValidationException {
    // The Fromception must be stored on the instance before validating, since validateAttachment
    // takes only the transaction.
    this.fc = fc;
    validateAttachment(transaction);
  }

  @Override
  protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
    System.out.println("(applyAttachment) for ASDFTriggerTX reroute");
    final ChildRelonAttachment attachment = (ChildRelonAttachment) transaction.getAttachment();
    SteelYard.moveChildRelonFunds(attachment, transaction.getAmountNQT());
  }

  @Override
  public void gracePeriodFINAL(Transaction transaction, int height) {
    final ChildRelonAttachment attachment = (ChildRelonAttachment) transaction.getAttachment();
    // Settlement runs inside a DSL context and receives the transaction id, every routing field of
    // the attachment and the finalising height.
    Db.useDSLContext(ctx -> {
      ASDF2.settleASDF_viaTrigger(ctx,
              transaction.getId(),
              attachment.getType(),
              attachment.getFrom(),
              attachment.getReln(),
              attachment.getToType(),
              attachment.getToA(),
              attachment.getToS(),
              height);
    });
  }

  @Override
  public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
    return new ChildRelonAttachment(buffer, transactionVersion, INSTANCE);
  }

  @Override
  protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
    return new ChildRelonAttachment(attachmentData, INSTANCE);
  }

  @Override
  public byte getSubtype() {
    return ASDF_TRIGGER_SUBTYPE;
  }

  @Override
  public String getDescription() {
    return "ASDF child relon Trigger TX";
  }

  @Override
  public Fee getBaselineFee(int height) {
    // The baseline fee is fixed at (100, 0) whatever the height.
    return new Fee(100, 0);
  }

}
