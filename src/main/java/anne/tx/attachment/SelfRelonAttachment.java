package anne.tx.attachment;

import anne.db.tables.records.NarrRecord;
import anne.tx.tx.selfrelons.SelfRelonTx;

import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.util.Convert;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Payload of a self relon transaction: a relon (from neuron, type, reln, to type, to) that the
 * sender states about itself, with the payees of its amount. Bytes after the version byte: from
 * (8), type (1), reln (8), to type (1), to (2-byte length + UTF-8), recipient count (1) and
 * (account id, amount) pairs (8 + 8 each).
 */
public class SelfRelonAttachment extends Attachment.AbstractAttachment {

  private final TransactionType transactionType;
  private long from;
  private final byte type;
  private final long reln;
  private final byte toType;
  private final String to;
  private final List<List<Long>> recipients;

  public SelfRelonAttachment(ByteBuffer buffer, byte transactionVersion, TransactionType transactionType) throws LegacyException.NotValidException {
    super(buffer, transactionVersion);
    this.transactionType = transactionType;
    this.from = buffer.getLong();
    this.type = buffer.get();
    this.reln = buffer.getLong();
    this.toType = buffer.get();
    this.to = RelonWire.readTo(buffer);
    this.recipients = RelonWire.readRecipients(buffer);
  }

  public SelfRelonAttachment(JsonObject attachmentData, TransactionType transactionType) throws LegacyException.NotValidException {
    super(attachmentData);
    this.transactionType = transactionType;
    this.from = RelonWire.idFromJson(attachmentData, "from");
    this.type = attachmentData.get("type").getAsByte();
    this.reln = RelonWire.idFromJson(attachmentData, "reln");
    this.toType = attachmentData.get("to_type").getAsByte();
    this.to = attachmentData.has("to") ? attachmentData.get("to").getAsString() : "";
    this.recipients = RelonWire.recipientsFromJson(attachmentData.get("recipients"));
  }

  public SelfRelonAttachment(long from, byte type, long reln, byte toType, String to, Collection<Map.Entry<String, Long>> recipients,
                             Integer blockchainHeight, TransactionType transactionType) {
    super(blockchainHeight == null ? 0 : blockchainHeight);
    this.transactionType = transactionType;
    this.from = from;
    this.type = type;
    this.reln = reln;
    this.toType = toType;
    this.to = to == null ? "" : to;
    this.recipients = RelonWire.fromEntries(recipients);
  }

  @Override
  protected String getAppendixName() {
    return "SelfRelon";
  }

  @Override
  protected int getMySize() {
    return 8 + 1 + 8 + 1 + 2 + RelonWire.toBytes(to).length + RelonWire.recipientsSize(recipients);
  }

  @Override
  protected void putMyBytes(ByteBuffer buffer) {
    buffer.putLong(from);
    buffer.put(type);
    buffer.putLong(reln);
    buffer.put(toType);
    RelonWire.putTo(buffer, RelonWire.toBytes(to));
    RelonWire.putRecipients(buffer, recipients);
  }

  @Override
  protected void putMyJSON(JsonObject json) {
    json.addProperty("from", Convert.toUnsignedLong(from));
    json.addProperty("type", type);
    json.addProperty("reln", Convert.toUnsignedLong(reln));
    json.addProperty("to_type", toType);
    json.addProperty("to", to);
    json.add("recipients", RelonWire.recipientsJson(recipients));
  }

  /** Validation that also hands back the relons the validation reached (the type's chase). */
  @Override
  public Collection<NarrRecord> validateWithChase(Transaction transaction) throws LegacyException.ValidationException {
    if (transactionType instanceof SelfRelonTx) {
      return ((SelfRelonTx) transactionType).validateAttachmentChase(transaction);
    }
    return super.validateWithChase(transaction);
  }

  @Override
  public TransactionType getTransactionType() {
    return transactionType;
  }

  public Long getFrom() {
    return from;
  }

  public void setFrom(long from) {
    this.from = from;
  }

  public Byte getType() {
    return type;
  }

  public Long getReln() {
    return reln;
  }

  public Byte getToType() {
    return toType;
  }

  public String getTo() {
    return to;
  }

  public String getToS() {
    return to;
  }

  public Long getToA() {
    return RelonWire.toA(to);
  }

  public Collection<List<Long>> getRecipients() {
    return recipients;
  }

  public String getQuickString() {
    return "self relon from:" + Convert.toUnsignedLong(from) + " type:" + type + " reln:" + Convert.toUnsignedLong(reln)
        + " to_type:" + toType + " to:" + to + " recipients:" + recipients.size();
  }
}
