package brs;

import anne.crypto.EncryptedData;
import anne.db.tables.records.NarrRecord;

import brs.util.Convert;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;

/**
 * A part of a transaction that follows its fixed header: the attachment first, then the optional
 * message, encrypted message, public key announcement and encrypt-to-self message. Each has a byte
 * form (a version byte when the transaction version is above 0, then its own bytes) and a JSON form
 * that is merged into the transaction's "attachment" object.
 */
public interface Appendix {

  int getSize();

  void putBytes(ByteBuffer buffer);

  JsonObject getJsonObject();

  byte getVersion();

  abstract class AbstractAppendix implements Appendix {

    private final byte version;

    protected AbstractAppendix(JsonObject attachmentData) {
      JsonElement versionElement = attachmentData.get("version." + getAppendixName());
      version = versionElement == null ? 0 : versionElement.getAsByte();
    }

    protected AbstractAppendix(ByteBuffer buffer, byte transactionVersion) {
      version = transactionVersion == 0 ? 0 : buffer.get();
    }

    protected AbstractAppendix(int blockchainHeight) {
      this((byte) 1);
    }

    protected AbstractAppendix(byte version) {
      this.version = version;
    }

    protected abstract String getAppendixName();

    @Override
    public final int getSize() {
      return getMySize() + (version > 0 ? 1 : 0);
    }

    protected abstract int getMySize();

    @Override
    public final void putBytes(ByteBuffer buffer) {
      if (version > 0) {
        buffer.put(version);
      }
      putMyBytes(buffer);
    }

    protected abstract void putMyBytes(ByteBuffer buffer);

    @Override
    public JsonObject getJsonObject() {
      JsonObject json = new JsonObject();
      if (version > 0) {
        json.addProperty("version." + getAppendixName(), version);
      }
      putMyJSON(json);
      return json;
    }

    protected abstract void putMyJSON(JsonObject json);

    @Override
    public final byte getVersion() {
      return version;
    }

    public abstract void validate(Transaction transaction) throws LegacyException.ValidationException;

    /** Validates and returns the relons the validation reaches; plain appendices reach none. */
    public Collection<NarrRecord> validateWithChase(Transaction transaction) throws LegacyException.ValidationException {
      validate(transaction);
      return null;
    }

    public abstract void apply(Transaction transaction, Account senderAccount, Account recipientAccount, int height);
  }

  static byte[] readBytes(ByteBuffer buffer, int length, int max) throws LegacyException.NotValidException {
    if (length < 0 || length > max || length > buffer.remaining()) {
      throw new LegacyException.NotValidException("Invalid appendix length " + length);
    }
    byte[] bytes = new byte[length];
    buffer.get(bytes);
    return bytes;
  }

  class Message extends AbstractAppendix {

    public static final int MAX_LENGTH = 1000;

    static Message parse(JsonObject attachmentData) {
      if (attachmentData.get("message") == null) {
        return null;
      }
      return new Message(attachmentData);
    }

    private final byte[] message;
    private final boolean isText;

    public Message(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
      super(buffer, transactionVersion);
      int messageLength = buffer.getInt();
      this.isText = messageLength < 0;
      this.message = readBytes(buffer, messageLength & Integer.MAX_VALUE, MAX_LENGTH);
    }

    Message(JsonObject attachmentData) {
      super(attachmentData);
      String messageString = attachmentData.get("message").getAsString();
      this.isText = attachmentData.has("messageIsText") && attachmentData.get("messageIsText").getAsBoolean();
      this.message = isText ? Convert.toBytes(messageString) : Convert.parseHexString(messageString);
    }

    public Message(byte[] message, int blockchainHeight) {
      super(blockchainHeight);
      this.message = message;
      this.isText = false;
    }

    public Message(String string, int blockchainHeight) {
      super(blockchainHeight);
      this.message = Convert.toBytes(string);
      this.isText = true;
    }

    @Override
    protected String getAppendixName() {
      return "Message";
    }

    @Override
    protected int getMySize() {
      return 4 + message.length;
    }

    @Override
    protected void putMyBytes(ByteBuffer buffer) {
      buffer.putInt(isText ? (message.length | Integer.MIN_VALUE) : message.length);
      buffer.put(message);
    }

    @Override
    protected void putMyJSON(JsonObject json) {
      json.addProperty("message", isText ? Convert.toString(message) : Convert.toHexString(message));
      json.addProperty("messageIsText", isText);
    }

    @Override
    public void validate(Transaction transaction) throws LegacyException.ValidationException {
      if (message.length > MAX_LENGTH) {
        throw new LegacyException.NotValidException("Invalid arbitrary message length: " + message.length);
      }
    }

    @Override
    public void apply(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
    }

    public byte[] getMessage() {
      return message;
    }

    public boolean isText() {
      return isText;
    }
  }

  /** An encrypted payload (data + 32-byte nonce) under a JSON key chosen by the subclass. */
  abstract class AbstractEncryptedMessage extends AbstractAppendix {

    public static final int MAX_LENGTH = 1000;
    private static final int NONCE_LENGTH = 32;

    private final EncryptedData encryptedData;
    private final boolean isText;

    private AbstractEncryptedMessage(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
      super(buffer, transactionVersion);
      int length = buffer.getInt();
      this.isText = length < 0;
      byte[] data = readBytes(buffer, length & Integer.MAX_VALUE, MAX_LENGTH);
      byte[] nonce = readBytes(buffer, NONCE_LENGTH, NONCE_LENGTH);
      this.encryptedData = new EncryptedData(data, nonce);
    }

    private AbstractEncryptedMessage(JsonObject attachmentJSON, JsonObject encryptedMessageJSON) {
      super(attachmentJSON);
      byte[] data = Convert.parseHexString(encryptedMessageJSON.get("data").getAsString());
      byte[] nonce = Convert.parseHexString(encryptedMessageJSON.get("nonce").getAsString());
      this.encryptedData = new EncryptedData(data, nonce);
      this.isText = encryptedMessageJSON.has("isText") && encryptedMessageJSON.get("isText").getAsBoolean();
    }

    private AbstractEncryptedMessage(EncryptedData encryptedData, boolean isText, int blockchainHeight) {
      super(blockchainHeight);
      this.encryptedData = encryptedData;
      this.isText = isText;
    }

    @Override
    protected int getMySize() {
      return 4 + encryptedData.getData().length + encryptedData.getNonce().length;
    }

    @Override
    protected void putMyBytes(ByteBuffer buffer) {
      byte[] data = encryptedData.getData();
      buffer.putInt(isText ? (data.length | Integer.MIN_VALUE) : data.length);
      buffer.put(data);
      buffer.put(encryptedData.getNonce());
    }

    protected JsonObject encryptedJSON() {
      JsonObject json = new JsonObject();
      json.addProperty("data", Convert.toHexString(encryptedData.getData()));
      json.addProperty("nonce", Convert.toHexString(encryptedData.getNonce()));
      json.addProperty("isText", isText);
      return json;
    }

    @Override
    public void validate(Transaction transaction) throws LegacyException.ValidationException {
      if (encryptedData.getData().length > MAX_LENGTH) {
        throw new LegacyException.NotValidException("Max encrypted data length exceeded");
      }
      if (encryptedData.getNonce().length != NONCE_LENGTH && encryptedData.getData().length != 0) {
        throw new LegacyException.NotValidException("Invalid nonce length " + encryptedData.getNonce().length);
      }
    }

    @Override
    public void apply(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
    }

    public final EncryptedData getEncryptedData() {
      return encryptedData;
    }

    public final boolean isText() {
      return isText;
    }
  }

  class EncryptedMessage extends AbstractEncryptedMessage {

    static EncryptedMessage parse(JsonObject attachmentData) {
      if (attachmentData.get("encryptedMessage") == null) {
        return null;
      }
      return new EncryptedMessage(attachmentData);
    }

    public EncryptedMessage(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
      super(buffer, transactionVersion);
    }

    EncryptedMessage(JsonObject attachmentData) {
      super(attachmentData, attachmentData.get("encryptedMessage").getAsJsonObject());
    }

    public EncryptedMessage(EncryptedData encryptedData, boolean isText, int blockchainHeight) {
      super(encryptedData, isText, blockchainHeight);
    }

    @Override
    protected String getAppendixName() {
      return "EncryptedMessage";
    }

    @Override
    protected void putMyJSON(JsonObject json) {
      json.add("encryptedMessage", encryptedJSON());
    }

    @Override
    public void validate(Transaction transaction) throws LegacyException.ValidationException {
      super.validate(transaction);
      if (!transaction.getType().hasRecipient()) {
        throw new LegacyException.NotValidException("Encrypted messages cannot be attached to transactions with no recipient");
      }
    }
  }

  class EncryptToSelfMessage extends AbstractEncryptedMessage {

    static EncryptToSelfMessage parse(JsonObject attachmentData) {
      if (attachmentData.get("encryptToSelfMessage") == null) {
        return null;
      }
      return new EncryptToSelfMessage(attachmentData);
    }

    public EncryptToSelfMessage(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
      super(buffer, transactionVersion);
    }

    EncryptToSelfMessage(JsonObject attachmentData) {
      super(attachmentData, attachmentData.get("encryptToSelfMessage").getAsJsonObject());
    }

    public EncryptToSelfMessage(EncryptedData encryptedData, boolean isText, int blockchainHeight) {
      super(encryptedData, isText, blockchainHeight);
    }

    @Override
    protected String getAppendixName() {
      return "EncryptToSelfMessage";
    }

    @Override
    protected void putMyJSON(JsonObject json) {
      json.add("encryptToSelfMessage", encryptedJSON());
    }
  }

  /** Announces the recipient's public key, so a new account gets its key with its first funds. */
  class PublicKeyAnnouncement extends AbstractAppendix {

    static PublicKeyAnnouncement parse(JsonObject attachmentData) {
      if (attachmentData.get("recipientPublicKey") == null) {
        return null;
      }
      return new PublicKeyAnnouncement(attachmentData);
    }

    private final byte[] publicKey;

    public PublicKeyAnnouncement(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
      super(buffer, transactionVersion);
      this.publicKey = readBytes(buffer, 32, 32);
    }

    PublicKeyAnnouncement(JsonObject attachmentData) {
      super(attachmentData);
      this.publicKey = Convert.parseHexString(attachmentData.get("recipientPublicKey").getAsString());
    }

    public PublicKeyAnnouncement(byte[] publicKey, int blockchainHeight) {
      super(blockchainHeight);
      this.publicKey = publicKey;
    }

    @Override
    protected String getAppendixName() {
      return "PublicKeyAnnouncement";
    }

    @Override
    protected int getMySize() {
      return 32;
    }

    @Override
    protected void putMyBytes(ByteBuffer buffer) {
      buffer.put(publicKey);
    }

    @Override
    protected void putMyJSON(JsonObject json) {
      json.addProperty("recipientPublicKey", Convert.toHexString(publicKey));
    }

    @Override
    public void validate(Transaction transaction) throws LegacyException.ValidationException {
      if (transaction.getRecipientId() == 0) {
        throw new LegacyException.NotValidException("PublicKeyAnnouncement cannot be attached to transactions with no recipient");
      }
      if (publicKey.length != 32) {
        throw new LegacyException.NotValidException("Invalid recipient public key length: " + publicKey.length);
      }
      if (Account.getId(publicKey) != transaction.getRecipientId()) {
        throw new LegacyException.NotValidException("Announced public key does not match recipient accountId");
      }
      Account recipientAccount = Account.getAccount(transaction.getRecipientId());
      if (recipientAccount != null && recipientAccount.getPublicKey() != null && !recipientAccount.pubKeysMatch(publicKey)) {
        throw new LegacyException.NotCurrentlyValidException("A different public key for this account has already been announced");
      }
    }

    @Override
    public void apply(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
      if (recipientAccount != null && recipientAccount.setOrVerify(publicKey, transaction.getHeight())) {
        recipientAccount.apply(publicKey, transaction.getHeight());
      }
    }

    public byte[] getPublicKey() {
      return publicKey;
    }
  }
}
