package anne.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.utils.AES256;

import annej.crypto.AnneCrypto;
import annej.entity.EncryptedMessage;

import brs.util.Convert;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.junit.jupiter.api.Test;

class CryptoTest {

    private final AnneCrypto ac = AnneCrypto.getInstance();

    @Test
    void signatureVerifiesOnlyForItsMessageAndKey() {
        byte[] message = Convert.toBytes("123h:456");
        byte[] signature = ac.sign(message, "senderseed");
        byte[] publicKey = Crypto.getPublicKey("senderseed");
        assertEquals(32, publicKey.length);
        assertArrayEquals(publicKey, ac.getPublicKey(ac.getPrivateKey("senderseed")));

        assertTrue(ac.verify(signature, message, publicKey, true));
        assertFalse(ac.verify(signature, Convert.toBytes("123h:457"), publicKey, true));
        assertFalse(ac.verify(signature, message, ac.getPublicKey("otherseed"), true));
        assertTrue(ac.verify(ac.sign("hello", ac.getPrivateKey("senderseed")), Convert.toBytes("hello"), publicKey, true));
    }

    @Test
    void sharedSecretsMatchAndMessagesOpenOnlyForTheReader() throws Exception {
        byte[] alicePriv = ac.getPrivateKey("alice seed");
        byte[] alicePub = ac.getPublicKey(alicePriv);
        byte[] bobPriv = ac.getPrivateKey("bob seed");
        byte[] bobPub = ac.getPublicKey(bobPriv);
        byte[] carolPub = ac.getPublicKey("carol seed");

        byte[] aliceKey = ac.getSharedSuperSecret(false, alicePriv, bobPub, alicePub).getSuperSecret();
        byte[] bobKey = ac.getSharedSuperSecret(false, bobPriv, alicePub, bobPub).getSuperSecret();
        assertArrayEquals(aliceKey, bobKey);
        assertEquals(32, aliceKey.length);
        assertNotEquals(Convert.toHexString(aliceKey),
                Convert.toHexString(ac.getSharedSuperSecret(false, alicePriv, carolPub, alicePub).getSuperSecret()));
        byte[] sealed = ac.aes256Encrypt("for bob", aliceKey);
        assertEquals("for bob", Convert.toString(ac.aes256Decrypt(sealed, bobKey)));
        assertThrows(InvalidCipherTextException.class,
                () -> ac.aes256Decrypt(sealed, ac.getSharedSuperSecret(false, bobPriv, carolPub, bobPub).getSuperSecret()));

        EncryptedMessage em = ac.encryptTextMessage("93495394535", "alice seed", bobPub);
        assertEquals("93495394535", Convert.toString(ac.decryptMessage(em, "bob seed", alicePub)));
        assertThrows(IllegalArgumentException.class, () -> ac.decryptMessage(em, "carol seed", alicePub));

        byte[] shared = ac.aesSharedEncrypt(Convert.toBytes("hi"), alicePriv, bobPub);
        assertEquals("hi", Convert.toString(ac.aesSharedDecrypt(shared, "bob seed", alicePub)));
        assertThrows(IllegalArgumentException.class, () -> ac.aesSharedDecrypt(shared, "carol seed", alicePub));
    }

    @Test
    void aes256WithAHexKeyRoundTripsAndRefusesAnotherKey() {
        String key = Convert.toHexString(Crypto.sha256().digest(Convert.toBytes("secret57")));
        String encrypted = AES256.encrypt(key, "tesetstring123");
        assertEquals("tesetstring123", AES256.decrypt(key, encrypted));
        assertNull(AES256.decrypt(Convert.toHexString(Crypto.sha256().digest(Convert.toBytes("secret75"))), encrypted));
    }
}
