package brs;

import brs.util.Convert;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A kind of transaction of the chain (type byte + subtype byte): its fee rule, its attachment
 * parser and its balance bookkeeping. Payments and messaging are the built-in kinds; the ANNE self
 * and child relon kinds are registered by the network parameters (adjustTransactionTypes).
 */
public abstract class TransactionType {

  public static final class Type {
    private final byte type;
    private final String description;

    public Type(byte type, String description) {
      this.type = type;
      this.description = description;
    }

    public byte getType() {
      return type;
    }

    public String getDescription() {
      return description;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Type && ((Type) o).type == type;
    }

    @Override
    public int hashCode() {
      return type;
    }

    @Override
    public String toString() {
      return description + "(" + type + ")";
    }
  }

  public static final class Fee {
    private final long constantFee;
    private final long appendagesFee;

    public Fee(long constantFee, long appendagesFee) {
      this.constantFee = constantFee;
      this.appendagesFee = appendagesFee;
    }

    public long getConstantFee() {
      return constantFee;
    }

    public long getAppendagesFee() {
      return appendagesFee;
    }
  }

  public static final Type TYPE_PAYMENT = new Type((byte) 0, "Payment");
  public static final Type TYPE_MESSAGING = new Type((byte) 1, "Messaging");
  public static final Type TYPE_ANNE_SELF_RELON = new Type((byte) 30, "ANNE self relon");
  public static final Type TYPE_ANNE_CHILD_RELON = new Type((byte) 31, "ANNE child relon");

  private static final byte SUBTYPE_PAYMENT_ORDINARY_PAYMENT = 0;
  private static final byte SUBTYPE_MESSAGING_ARBITRARY_MESSAGE = 0;

  /** Filled by init (or, when nothing called it, with the built-in types on first lookup). */
  private static volatile Map<Type, Map<Byte, TransactionType>> transactionTypes;

  private static void registerBaseTypes(Map<Type, Map<Byte, TransactionType>> map) {
    Map<Byte, TransactionType> payments = new HashMap<>();
    payments.put(SUBTYPE_PAYMENT_ORDINARY_PAYMENT, Payment.ORDINARY);
    map.put(TYPE_PAYMENT, payments);
    Map<Byte, TransactionType> messaging = new HashMap<>();
    messaging.put(SUBTYPE_MESSAGING_ARBITRARY_MESSAGE, Messaging.ARBITRARY_MESSAGE);
    map.put(TYPE_MESSAGING, messaging);
  }

  /**
   * Builds the table of known types: the built-in ones, then whatever the adjuster (the network
   * parameters' adjustTransactionTypes) adds or replaces.
   */
  public static synchronized void init(Consumer<Map<Type, Map<Byte, TransactionType>>> adjuster) {
    Map<Type, Map<Byte, TransactionType>> map = new HashMap<>();
    registerBaseTypes(map);
    if (adjuster != null) {
      adjuster.accept(map);
    }
    transactionTypes = map;
  }

  public static TransactionType findTransactionType(byte type, byte subtype) {
    Map<Type, Map<Byte, TransactionType>> types = transactionTypes;
    if (types == null) {
      synchronized (TransactionType.class) {
        if (transactionTypes == null) {
          init(null);
        }
        types = transactionTypes;
      }
    }
    for (Map.Entry<Type, Map<Byte, TransactionType>> entry : types.entrySet()) {
      if (entry.getKey().getType() == type) {
        return entry.getValue().get(subtype);
      }
    }
    return null;
  }

  protected TransactionType() {
  }

  public abstract byte getType();

  public abstract byte getSubtype();

  public abstract String getDescription();

  public abstract Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException;

  protected abstract Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException;

  public abstract void validateAttachment(Transaction transaction) throws LegacyException.ValidationException;

  protected abstract boolean applyAttachmentUnconfirmed(Transaction transaction, Account senderAccount);

  protected abstract void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height);

  protected abstract void undoAttachmentUnconfirmed(Transaction transaction, Account senderAccount);

  public abstract boolean hasRecipient();

  public boolean isSigned() {
    return true;
  }

  public boolean isIndirect() {
    return false;
  }

  public boolean mustProvideRecipient() {
    return hasRecipient();
  }

  public Fee getBaselineFee(int height) {
    return new Fee(100L, 0L);
  }

  /** Constant fee of the type plus its per-appendix fee for each appendix beyond the attachment. */
  public long minimumFeeNQT(int height, Transaction transaction) {
    Fee fee = getBaselineFee(height);
    int extraAppendages = Math.max(0, transaction.getAppendages().size() - 1);
    return Convert.safeAdd(fee.getConstantFee(), Math.multiplyExact(fee.getAppendagesFee(), (long) extraAppendages));
  }

  /**
   * Reads the optional appendices that follow the attachment; flags bit 0 message, bit 1
   * encrypted message, bit 2 public key announcement, bit 3 encrypt-to-self message.
   */
  public void parseAppendices(Transaction.Builder builder, int flags, byte version, ByteBuffer buffer) throws LegacyException.ValidationException {
    int position = 1;
    if ((flags & position) != 0) {
      builder.message(new Appendix.Message(buffer, version));
    }
    position <<= 1;
    if ((flags & position) != 0) {
      builder.encryptedMessage(new Appendix.EncryptedMessage(buffer, version));
    }
    position <<= 1;
    if ((flags & position) != 0) {
      builder.publicKeyAnnouncement(new Appendix.PublicKeyAnnouncement(buffer, version));
    }
    position <<= 1;
    if ((flags & position) != 0) {
      builder.encryptToSelfMessage(new Appendix.EncryptToSelfMessage(buffer, version));
    }
  }

  /** The JSON counterpart of parseAppendices: each appendix is read when its keys are present. */
  public void parseAppendices(Transaction.Builder builder, JsonObject attachmentData) throws LegacyException.NotValidException {
    builder.message(Appendix.Message.parse(attachmentData));
    builder.encryptedMessage(Appendix.EncryptedMessage.parse(attachmentData));
    builder.publicKeyAnnouncement(Appendix.PublicKeyAnnouncement.parse(attachmentData));
    builder.encryptToSelfMessage(Appendix.EncryptToSelfMessage.parse(attachmentData));
  }

  private static long totalAmountNQT(Transaction transaction) {
    return Convert.safeAdd(transaction.getAmountNQT(), transaction.getFeeNQT());
  }

  /**
   * Reserves amount + fee out of the sender's unconfirmed balance; refuses (and changes nothing)
   * when the unconfirmed balance does not cover it or the type's own hook refuses.
   */
  public final boolean applyUnconfirmedBalanceChanges(Transaction transaction, Account senderAccount) {
    long totalAmountNQT = totalAmountNQT(transaction);
    if (senderAccount.getUnconfirmedBalanceNQT() < totalAmountNQT) {
      return false;
    }
    senderAccount.addToUnconfirmedBalanceNQT(-totalAmountNQT);
    if (!applyAttachmentUnconfirmed(transaction, senderAccount)) {
      senderAccount.addToUnconfirmedBalanceNQT(totalAmountNQT);
      return false;
    }
    return true;
  }

  /** Takes amount + fee out of the sender's balance, then lets the type move the funds. */
  final void apply(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
    senderAccount.addToBalanceNQT(-totalAmountNQT(transaction));
    applyAttachment(transaction, senderAccount, recipientAccount, height);
  }

  public final void undoUnconfirmed(Transaction transaction, Account senderAccount) {
    undoAttachmentUnconfirmed(transaction, senderAccount);
    senderAccount.addToUnconfirmedBalanceNQT(totalAmountNQT(transaction));
  }

  public void gracePeriodFINAL(Transaction transaction, int height) {
  }

  @Override
  public final String toString() {
    return getDescription() + " (" + getType() + ":" + getSubtype() + ")";
  }

  /** Plain transfers of balance from the sender to the recipient. */
  public abstract static class Payment extends TransactionType {

    public static final TransactionType ORDINARY = new Payment() {

      @Override
      public byte getSubtype() {
        return SUBTYPE_PAYMENT_ORDINARY_PAYMENT;
      }

      @Override
      public String getDescription() {
        return "Ordinary Payment";
      }

      @Override
      public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) {
        return (Attachment.AbstractAttachment) Attachment.ORDINARY_PAYMENT;
      }

      @Override
      protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) {
        return (Attachment.AbstractAttachment) Attachment.ORDINARY_PAYMENT;
      }

      @Override
      public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        if (transaction.getAmountNQT() <= 0) {
          throw new LegacyException.NotValidException("Invalid ordinary payment amount " + transaction.getAmountNQT());
        }
      }
    };

    private Payment() {
    }

    @Override
    public final byte getType() {
      return TYPE_PAYMENT.getType();
    }

    @Override
    protected final boolean applyAttachmentUnconfirmed(Transaction transaction, Account senderAccount) {
      return true;
    }

    @Override
    protected final void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
      if (recipientAccount != null) {
        recipientAccount.addToBalanceAndUnconfirmedBalanceNQT(transaction.getAmountNQT());
      }
    }

    @Override
    protected final void undoAttachmentUnconfirmed(Transaction transaction, Account senderAccount) {
    }

    @Override
    public final boolean hasRecipient() {
      return true;
    }
  }

  /** Messages carried by their appendix; no amount moves. */
  public abstract static class Messaging extends TransactionType {

    public static final TransactionType ARBITRARY_MESSAGE = new Messaging() {

      @Override
      public byte getSubtype() {
        return SUBTYPE_MESSAGING_ARBITRARY_MESSAGE;
      }

      @Override
      public String getDescription() {
        return "Arbitrary Message";
      }

      @Override
      public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) {
        return (Attachment.AbstractAttachment) Attachment.ARBITRARY_MESSAGE;
      }

      @Override
      protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) {
        return (Attachment.AbstractAttachment) Attachment.ARBITRARY_MESSAGE;
      }

      @Override
      public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        if (transaction.getAmountNQT() != 0) {
          throw new LegacyException.NotValidException("Invalid arbitrary message: amount must be 0");
        }
      }

      @Override
      public boolean hasRecipient() {
        return true;
      }
    };

    private Messaging() {
    }

    @Override
    public final byte getType() {
      return TYPE_MESSAGING.getType();
    }

    @Override
    protected final boolean applyAttachmentUnconfirmed(Transaction transaction, Account senderAccount) {
      return true;
    }

    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
    }

    @Override
    protected final void undoAttachmentUnconfirmed(Transaction transaction, Account senderAccount) {
    }
  }
}
