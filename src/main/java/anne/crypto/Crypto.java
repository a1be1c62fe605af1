package anne.crypto;

import annej.crypto.AnneCrypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Static shorthands for the node's hashing and key derivation; the keys themselves come from
 * annej.crypto.AnneCrypto (see there for the curve and the derivation).
 */
public final class Crypto {

    private Crypto() {
    }

    /**
     * A fresh SHA-256 digest.
     */
    public static MessageDigest sha256() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is missing from this Java runtime", e);
        }
    }

    /**
     * The 32-byte public key of an account's secret phrase.
     */
    public static byte[] getPublicKey(String secretPhrase) {
        return AnneCrypto.getInstance().getPublicKey(secretPhrase);
    }
}
