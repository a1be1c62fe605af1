package anne.crypto;

/**
 * The encrypted payload of a transaction message: the ciphertext and the nonce it was made with,
 * as annej.crypto.AnneCrypto.encryptTextMessage produces them.
 */
public class EncryptedData {

    private final byte[] data;
    private final byte[] nonce;

    public EncryptedData(byte[] data, byte[] nonce) {
        this.data = data;
        this.nonce = nonce;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getNonce() {
        return nonce;
    }
}
