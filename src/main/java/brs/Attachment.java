package brs;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;

/**
 * The type-specific payload of a transaction; it names the transaction's type. Validation and
 * application are handed to that type.
 */
public interface Attachment extends Appendix {

  TransactionType getTransactionType();

  abstract class AbstractAttachment extends Appendix.AbstractAppendix implements Attachment {

    protected AbstractAttachment(ByteBuffer buffer, byte transactionVersion) {
      super(buffer, transactionVersion);
    }

    protected AbstractAttachment(JsonObject attachmentData) {
      super(attachmentData);
    }

    protected AbstractAttachment(int blockchainHeight) {
      super(blockchainHeight);
    }

    protected AbstractAttachment(byte version) {
      super(version);
    }

    @Override
    public final void validate(Transaction transaction) throws LegacyException.ValidationException {
      getTransactionType().validateAttachment(transaction);
    }

    @Override
    public final void apply(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
      getTransactionType().apply(transaction, senderAccount, recipientAccount, height);
    }
  }

  /** An attachment with no bytes and no JSON (plain payments and messages). */
  abstract class EmptyAttachment extends AbstractAttachment {

    private EmptyAttachment() {
      super((byte) 0);
    }

    @Override
    protected final int getMySize() {
      return 0;
    }

    @Override
    protected final void putMyBytes(ByteBuffer buffer) {
    }

    @Override
    protected final void putMyJSON(JsonObject json) {
    }
  }

  EmptyAttachment ORDINARY_PAYMENT = new EmptyAttachment() {

    @Override
    protected String getAppendixName() {
      return "OrdinaryPayment";
    }

    @Override
    public TransactionType getTransactionType() {
      return TransactionType.Payment.ORDINARY;
    }
  };

  EmptyAttachment ARBITRARY_MESSAGE = new EmptyAttachment() {

    @Override
    protected String getAppendixName() {
      return "ArbitraryMessage";
    }

    @Override
    public TransactionType getTransactionType() {
      return TransactionType.Messaging.ARBITRARY_MESSAGE;
    }
  };
}
