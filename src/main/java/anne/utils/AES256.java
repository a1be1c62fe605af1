package anne.utils;

import annej.crypto.AnneCrypto;

import brs.util.Convert;

import java.util.Base64;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Text encryption under a one-time AES-256 key given as 64 hex digits (typically a SHA-256 made
 * from a shared secret and ids). encrypt gives Base64 of AnneCrypto.aes256Encrypt (AES-256-GCM,
 * nonce first); decrypt reverses it and gives null when the key is wrong or the text is not such
 * a ciphertext.
 */
public class AES256 {

    private static final Logger logger = LoggerFactory.getLogger(AES256.class);

    public static String encrypt(String keyHex, String plainText) {
        byte[] encrypted = AnneCrypto.getInstance().aes256Encrypt(plainText, Convert.parseHexString(keyHex));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    public static String decrypt(String keyHex, String cipherText) {
        try {
            byte[] decrypted = AnneCrypto.getInstance().aes256Decrypt(Base64.getDecoder().decode(cipherText),
                    Convert.parseHexString(keyHex));
            return Convert.toString(decrypted);
        } catch (InvalidCipherTextException | IllegalArgumentException e) {
            logger.debug("AES256 decrypt failed: {}", e.getMessage());
            return null;
        }
    }
}
