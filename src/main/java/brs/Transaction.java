package brs;

import anne.Block;
import anne.crypto.Crypto;

import annej.crypto.AnneCrypto;

import brs.util.Convert;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A transaction of the chain. Byte form (little-endian): type, version << 4 | subtype, timestamp,
 * deadline, sender public key (32), recipient id, amount, fee, referenced full hash (32, zeros for
 * none), signature (64, zeros while unsigned), appendix flags, EC block height, EC block id, then
 * the appendages (attachment first). The full hash is sha256(unsigned bytes, sha256(signature));
 * the id is the first 8 bytes of it.
 */
public class Transaction {

  private static final int SIGNATURE_OFFSET = 1 + 1 + 4 + 2 + 32 + 8 + 8 + 8 + 32;
  private static final int HEADER_SIZE = SIGNATURE_OFFSET + 64 + 4 + 4 + 8;

  public static class Builder {

    private final byte version;
    private final byte[] senderPublicKey;
    private final long amountNQT;
    private final long feeNQT;
    private final short deadline;
    private final Attachment.AbstractAttachment attachment;
    private final int timestamp;

    private long recipientId;
    private String referencedTransactionFullHash;
    private byte[] signature;
    private Appendix.Message message;
    private Appendix.EncryptedMessage encryptedMessage;
    private Appendix.EncryptToSelfMessage encryptToSelfMessage;
    private Appendix.PublicKeyAnnouncement publicKeyAnnouncement;
    private long blockId;
    private int height = Integer.MAX_VALUE;
    private long id;
    private long senderId;
    private int blockTimestamp = -1;
    private byte[] fullHash;
    private int ecBlockHeight;
    private long ecBlockId;

    public Builder(byte version, byte[] senderPublicKey, long amountNQT, long feeNQT, int timestamp, short deadline, Attachment.AbstractAttachment attachment) {
      this.version = version;
      this.senderPublicKey = senderPublicKey;
      this.amountNQT = amountNQT;
      this.feeNQT = feeNQT;
      this.timestamp = timestamp;
      this.deadline = deadline;
      this.attachment = attachment;
    }

    public Transaction build() throws LegacyException.NotValidException {
      return new Transaction(this);
    }

    public Builder recipientId(long recipientId) {
      this.recipientId = recipientId;
      return this;
    }

    public Builder referencedTransactionFullHash(String referencedTransactionFullHash) {
      this.referencedTransactionFullHash = referencedTransactionFullHash;
      return this;
    }

    public Builder message(Appendix.Message message) {
      this.message = message;
      return this;
    }

    public Builder encryptedMessage(Appendix.EncryptedMessage encryptedMessage) {
      this.encryptedMessage = encryptedMessage;
      return this;
    }

    public Builder encryptToSelfMessage(Appendix.EncryptToSelfMessage encryptToSelfMessage) {
      this.encryptToSelfMessage = encryptToSelfMessage;
      return this;
    }

    public Builder publicKeyAnnouncement(Appendix.PublicKeyAnnouncement publicKeyAnnouncement) {
      this.publicKeyAnnouncement = publicKeyAnnouncement;
      return this;
    }

    public Builder id(long id) {
      this.id = id;
      return this;
    }

    public Builder signature(byte[] signature) {
      this.signature = signature;
      return this;
    }

    public Builder blockId(long blockId) {
      this.blockId = blockId;
      return this;
    }

    public Builder height(int height) {
      this.height = height;
      return this;
    }

    public Builder senderId(long senderId) {
      this.senderId = senderId;
      return this;
    }

    public Builder fullHash(byte[] fullHash) {
      this.fullHash = fullHash;
      return this;
    }

    public Builder blockTimestamp(int blockTimestamp) {
      this.blockTimestamp = blockTimestamp;
      return this;
    }

    public Builder ecBlockHeight(int height) {
      this.ecBlockHeight = height;
      return this;
    }

    public Builder ecBlockId(long blockId) {
      this.ecBlockId = blockId;
      return this;
    }
  }

  private final short deadline;
  private final byte[] senderPublicKey;
  private final long recipientId;
  private final long amountNQT;
  private final long feeNQT;
  private final String referencedTransactionFullHash;
  private final TransactionType type;
  private final int ecBlockHeight;
  private final long ecBlockId;
  private final byte version;
  private final int timestamp;

  private final Attachment.AbstractAttachment attachment;
  private final Appendix.Message message;
  private final Appendix.EncryptedMessage encryptedMessage;
  private final Appendix.EncryptToSelfMessage encryptToSelfMessage;
  private final Appendix.PublicKeyAnnouncement publicKeyAnnouncement;

  private final List<Appendix.AbstractAppendix> appendages;
  private final int appendagesSize;

  private volatile int height;
  private volatile long blockId;
  private volatile int blockTimestamp;
  private volatile byte[] signature;
  private volatile long id;
  private volatile String stringId;
  private volatile long senderId;
  private volatile String fullHash;

  private Transaction(Builder builder) throws LegacyException.NotValidException {
    this.timestamp = builder.timestamp;
    this.deadline = builder.deadline;
    this.senderPublicKey = builder.senderPublicKey;
    this.recipientId = builder.recipientId;
    this.amountNQT = builder.amountNQT;
    this.referencedTransactionFullHash = builder.referencedTransactionFullHash;
    this.signature = builder.signature;
    this.type = builder.attachment == null ? null : builder.attachment.getTransactionType();
    this.version = builder.version;
    this.blockId = builder.blockId;
    this.height = builder.height;
    this.id = builder.id;
    this.senderId = builder.senderId;
    this.blockTimestamp = builder.blockTimestamp;
    this.fullHash = builder.fullHash == null ? null : Convert.toHexString(builder.fullHash);
    this.ecBlockHeight = builder.ecBlockHeight;
    this.ecBlockId = builder.ecBlockId;
    this.feeNQT = builder.feeNQT;

    if (type == null) {
      throw new LegacyException.NotValidException("Invalid attachment " + builder.attachment);
    }
    if (deadline < 1 || feeNQT < 0 || amountNQT < 0 || senderPublicKey == null || senderPublicKey.length != 32) {
      throw new LegacyException.NotValidException("Invalid transaction parameters:\n type: " + type + ", timestamp: " + timestamp
          + ", deadline: " + deadline + ", fee: " + feeNQT + ", amount: " + amountNQT);
    }
    if (referencedTransactionFullHash != null && Convert.parseHexString(referencedTransactionFullHash).length != 32) {
      throw new LegacyException.NotValidException("Invalid referenced transaction full hash " + referencedTransactionFullHash);
    }

    List<Appendix.AbstractAppendix> list = new ArrayList<>();
    this.attachment = builder.attachment;
    list.add(attachment);
    this.message = builder.message;
    if (message != null) {
      list.add(message);
    }
    this.encryptedMessage = builder.encryptedMessage;
    if (encryptedMessage != null) {
      list.add(encryptedMessage);
    }
    this.publicKeyAnnouncement = builder.publicKeyAnnouncement;
    if (publicKeyAnnouncement != null) {
      list.add(publicKeyAnnouncement);
    }
    this.encryptToSelfMessage = builder.encryptToSelfMessage;
    if (encryptToSelfMessage != null) {
      list.add(encryptToSelfMessage);
    }
    this.appendages = Collections.unmodifiableList(list);
    int size = 0;
    for (Appendix appendage : appendages) {
      size += appendage.getSize();
    }
    this.appendagesSize = size;
  }

  public short getDeadline() {
    return deadline;
  }

  public byte[] getSenderPublicKey() {
    return senderPublicKey;
  }

  public long getRecipientId() {
    return recipientId;
  }

  public long getAmountNQT() {
    return amountNQT;
  }

  public long getFeeNQT() {
    return feeNQT;
  }

  public String getReferencedTransactionFullHash() {
    return referencedTransactionFullHash;
  }

  /** Height of the block holding it; Integer.MAX_VALUE while unconfirmed. */
  public int getHeight() {
    return height;
  }

  public byte[] getSignature() {
    return signature;
  }

  public TransactionType getType() {
    return type;
  }

  public byte getVersion() {
    return version;
  }

  public long getBlockId() {
    return blockId;
  }

  public int getTimestamp() {
    return timestamp;
  }

  public int getBlockTimestamp() {
    return blockTimestamp;
  }

  public int getExpiration() {
    return timestamp + deadline * 60;
  }

  public int getECBlockHeight() {
    return ecBlockHeight;
  }

  public long getECBlockId() {
    return ecBlockId;
  }

  public Attachment getAttachment() {
    return attachment;
  }

  public List<Appendix.AbstractAppendix> getAppendages() {
    return appendages;
  }

  public Appendix.Message getMessage() {
    return message;
  }

  public Appendix.EncryptedMessage getEncryptedMessage() {
    return encryptedMessage;
  }

  public Appendix.EncryptToSelfMessage getEncryptToSelfMessage() {
    return encryptToSelfMessage;
  }

  public Appendix.PublicKeyAnnouncement getPublicKeyAnnouncement() {
    return publicKeyAnnouncement;
  }

  /** Records the block that holds this transaction. */
  public void setBlock(Block block) {
    this.blockId = block.getId();
    this.height = block.getHeight();
    this.blockTimestamp = block.getTimestamp();
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public boolean hasId() {
    return id != 0;
  }

  /** The id; only known once the transaction is signed. */
  public long getId() {
    if (id == 0) {
      if (signature == null && type.isSigned()) {
        throw new IllegalStateException("Transaction is not signed yet");
      }
      computeHashAndId();
    }
    return id;
  }

  private void computeHashAndId() {
    MessageDigest digest = Crypto.sha256();
    digest.update(getUnsignedBytes());
    byte[] hash = digest.digest(Crypto.sha256().digest(signature != null ? signature : new byte[64]));
    long newId = Convert.fullHashToId(hash);
    if (id != 0 && id != newId) {
      throw new IllegalStateException("Transaction id does not match its bytes");
    }
    fullHash = Convert.toHexString(hash);
    id = newId;
  }

  public String getStringId() {
    if (stringId == null) {
      stringId = Convert.toUnsignedLong(getId());
    }
    return stringId;
  }

  public String getFullHash() {
    if (fullHash == null) {
      getId();
      if (fullHash == null) {
        computeHashAndId();
      }
    }
    return fullHash;
  }

  public long getSenderId() {
    if (senderId == 0) {
      senderId = Account.getId(senderPublicKey);
    }
    return senderId;
  }

  public int getSize() {
    return HEADER_SIZE + appendagesSize;
  }

  private int getFlags() {
    int flags = 0;
    int position = 1;
    if (message != null) {
      flags |= position;
    }
    position <<= 1;
    if (encryptedMessage != null) {
      flags |= position;
    }
    position <<= 1;
    if (publicKeyAnnouncement != null) {
      flags |= position;
    }
    position <<= 1;
    if (encryptToSelfMessage != null) {
      flags |= position;
    }
    return flags;
  }

  public byte[] getBytes() {
    ByteBuffer buffer = ByteBuffer.allocate(getSize());
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.put(type.getType());
    buffer.put((byte) ((version << 4) | (type.getSubtype() & 0x0F)));
    buffer.putInt(timestamp);
    buffer.putShort(deadline);
    buffer.put(senderPublicKey);
    buffer.putLong(recipientId);
    buffer.putLong(amountNQT);
    buffer.putLong(feeNQT);
    buffer.put(referencedTransactionFullHash != null ? Convert.parseHexString(referencedTransactionFullHash) : new byte[32]);
    buffer.put(signature != null ? signature : new byte[64]);
    buffer.putInt(getFlags());
    buffer.putInt(ecBlockHeight);
    buffer.putLong(ecBlockId);
    for (Appendix appendage : appendages) {
      appendage.putBytes(buffer);
    }
    return buffer.array();
  }

  /** The bytes with the signature zeroed: what gets signed. */
  public byte[] getUnsignedBytes() {
    byte[] bytes = getBytes();
    Arrays.fill(bytes, SIGNATURE_OFFSET, SIGNATURE_OFFSET + 64, (byte) 0);
    return bytes;
  }

  /** The bytes of all appendages (attachment first), as kept in transaction.attachment_bytes. */
  public byte[] getAppendagesBytes() {
    ByteBuffer buffer = ByteBuffer.allocate(appendagesSize);
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    for (Appendix appendage : appendages) {
      appendage.putBytes(buffer);
    }
    return buffer.array();
  }

  public static Transaction parseTransaction(byte[] bytes) throws LegacyException.NotValidException {
    try {
      ByteBuffer buffer = ByteBuffer.wrap(bytes);
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      byte type = buffer.get();
      byte subtype = buffer.get();
      byte version = (byte) ((subtype & 0xF0) >> 4);
      subtype = (byte) (subtype & 0x0F);
      int timestamp = buffer.getInt();
      short deadline = buffer.getShort();
      byte[] senderPublicKey = new byte[32];
      buffer.get(senderPublicKey);
      long recipientId = buffer.getLong();
      long amountNQT = buffer.getLong();
      long feeNQT = buffer.getLong();
      byte[] referencedTransactionFullHash = new byte[32];
      buffer.get(referencedTransactionFullHash);
      byte[] signature = new byte[64];
      buffer.get(signature);
      int flags = buffer.getInt();
      int ecBlockHeight = buffer.getInt();
      long ecBlockId = buffer.getLong();
      TransactionType transactionType = TransactionType.findTransactionType(type, subtype);
      if (transactionType == null) {
        throw new LegacyException.NotValidException("Unknown transaction type " + type + ":" + subtype);
      }
      Builder builder = new Builder(version, senderPublicKey, amountNQT, feeNQT, timestamp, deadline,
          transactionType.parseAttachment(buffer, version))
          .referencedTransactionFullHash(Convert.checkAllZero(referencedTransactionFullHash) ? null : Convert.toHexString(referencedTransactionFullHash))
          .signature(Convert.checkAllZero(signature) ? null : signature)
          .ecBlockHeight(ecBlockHeight)
          .ecBlockId(ecBlockId)
          .recipientId(recipientId);
      transactionType.parseAppendices(builder, flags, version, buffer);
      if (buffer.hasRemaining()) {
        throw new LegacyException.NotValidException("Transaction bytes too long, " + buffer.remaining() + " extra bytes");
      }
      return builder.build();
    } catch (LegacyException.NotValidException e) {
      throw e;
    } catch (LegacyException.ValidationException | RuntimeException e) {
      throw new LegacyException.NotValidException("Invalid transaction bytes: " + e);
    }
  }

  public JsonObject getJsonObject() {
    JsonObject json = new JsonObject();
    json.addProperty("type", type.getType());
    json.addProperty("subtype", type.getSubtype());
    json.addProperty("timestamp", timestamp);
    json.addProperty("deadline", deadline);
    json.addProperty("senderPublicKey", Convert.toHexString(senderPublicKey));
    if (recipientId != 0) {
      json.addProperty("recipient", Convert.toUnsignedLong(recipientId));
    }
    json.addProperty("amountNQT", amountNQT);
    json.addProperty("feeNQT", feeNQT);
    if (referencedTransactionFullHash != null) {
      json.addProperty("referencedTransactionFullHash", referencedTransactionFullHash);
    }
    json.addProperty("ecBlockHeight", ecBlockHeight);
    json.addProperty("ecBlockId", Convert.toUnsignedLong(ecBlockId));
    if (signature != null) {
      json.addProperty("signature", Convert.toHexString(signature));
    }
    JsonObject attachmentJSON = new JsonObject();
    for (Appendix appendage : appendages) {
      JsonObject appendageJSON = appendage.getJsonObject();
      for (String key : appendageJSON.keySet()) {
        attachmentJSON.add(key, appendageJSON.get(key));
      }
    }
    json.add("attachment", attachmentJSON);
    json.addProperty("version", version);
    return json;
  }

  /** The JSON form plus the derived fields (ids, hash, height) that the chaindata websocket sends. */
  public JsonObject getScatJsonObject() {
    JsonObject json = getJsonObject();
    if (signature != null) {
      json.addProperty("transaction", getStringId());
      json.addProperty("fullHash", getFullHash());
    }
    json.addProperty("sender", Convert.toUnsignedLong(getSenderId()));
    json.addProperty("height", height);
    if (blockId != 0) {
      json.addProperty("block", Convert.toUnsignedLong(blockId));
    }
    return json;
  }

  public static Transaction parseTransaction(JsonObject transactionData) throws LegacyException.NotValidException {
    try {
      byte type = transactionData.get("type").getAsByte();
      byte subtype = transactionData.get("subtype").getAsByte();
      int timestamp = transactionData.get("timestamp").getAsInt();
      short deadline = transactionData.get("deadline").getAsShort();
      byte[] senderPublicKey = Convert.parseHexString(transactionData.get("senderPublicKey").getAsString());
      long amountNQT = transactionData.get("amountNQT").getAsLong();
      long feeNQT = transactionData.get("feeNQT").getAsLong();
      String referencedTransactionFullHash = transactionData.has("referencedTransactionFullHash")
          ? transactionData.get("referencedTransactionFullHash").getAsString() : null;
      byte[] signature = transactionData.has("signature") ? Convert.parseHexString(transactionData.get("signature").getAsString()) : null;
      byte version = transactionData.has("version") ? transactionData.get("version").getAsByte() : 0;
      JsonObject attachmentData = transactionData.has("attachment") ? transactionData.get("attachment").getAsJsonObject() : new JsonObject();

      TransactionType transactionType = TransactionType.findTransactionType(type, subtype);
      if (transactionType == null) {
        throw new LegacyException.NotValidException("Unknown transaction type " + type + ":" + subtype);
      }
      Builder builder = new Builder(version, senderPublicKey, amountNQT, feeNQT, timestamp, deadline,
          transactionType.parseAttachment(attachmentData))
          .referencedTransactionFullHash(referencedTransactionFullHash)
          .signature(signature)
          .ecBlockHeight(transactionData.has("ecBlockHeight") ? transactionData.get("ecBlockHeight").getAsInt() : 0)
          .ecBlockId(transactionData.has("ecBlockId") ? Convert.parseUnsignedLong(transactionData.get("ecBlockId").getAsString()) : 0);
      if (transactionData.has("recipient")) {
        builder.recipientId(Convert.parseUnsignedLong(transactionData.get("recipient").getAsString()));
      }
      transactionType.parseAppendices(builder, attachmentData);
      return builder.build();
    } catch (LegacyException.NotValidException e) {
      throw e;
    } catch (RuntimeException e) {
      throw new LegacyException.NotValidException("Invalid transaction JSON: " + e);
    }
  }

  /** Signs the unsigned bytes with the sender's secret phrase. */
  public void sign(String secretPhrase) {
    if (signature != null) {
      throw new IllegalStateException("Transaction already signed");
    }
    signature = AnneCrypto.getInstance().sign(getUnsignedBytes(), secretPhrase);
  }

  public boolean verifySignature() {
    if (signature == null) {
      return false;
    }
    Boolean verified = AnneCrypto.getInstance().verify(signature, getUnsignedBytes(), senderPublicKey, true);
    return Boolean.TRUE.equals(verified);
  }
}
