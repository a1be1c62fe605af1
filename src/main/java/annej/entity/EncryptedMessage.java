package annej.entity;

/**
 * A message encrypted for one reader (AnneCrypto.encryptTextMessage): ciphertext, the random
 * nonce its key was derived with, and whether the plaintext is text.
 */
public class EncryptedMessage {

    private final byte[] data;
    private final byte[] nonce;
    private final boolean isText;

    public EncryptedMessage(byte[] data, byte[] nonce, boolean isText) {
        this.data = data;
        this.nonce = nonce;
        this.isText = isText;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public boolean isText() {
        return isText;
    }
}
