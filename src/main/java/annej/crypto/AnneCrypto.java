package annej.crypto;

import anne.crypto.Crypto;

import annej.entity.AnneAddress;
import annej.entity.EncryptedMessage;
import annej.mrscatman.sskey;

import brs.util.Convert;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.math.ec.rfc7748.X25519;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keys, signatures, shared secrets, AES and the mining math of the node. The callers fix 32-byte
 * keys and a secret phrase per account and show nothing more, so the plainest standard choices
 * are used:
 * <ul>
 * <li>private key = SHA-256 of the secret phrase (UTF-8), used as an Ed25519 seed (RFC 8032);
 * public key = its 32-byte Ed25519 public key; signatures are Ed25519 (64 bytes).</li>
 * <li>shared secret = X25519 (RFC 7748) of the same key pair: the private scalar is the first half
 * of SHA-512 of the private key (as Ed25519 uses it), the other side's Ed25519 key is taken to its
 * Montgomery form u = (1 + y) / (1 - y), so both sides compute the same 32 bytes.</li>
 * <li>AES-256 is GCM with a random 12-byte nonce; the output is nonce || ciphertext || tag, and a
 * wrong key or changed byte fails with InvalidCipherTextException.</li>
 * <li>aesShared... keys AES with SHA-256 of the shared secret; encryptTextMessage adds a random
 * 32-byte nonce, keying AES with SHA-256(shared secret || nonce); the "super secret" is HKDF-SHA256
 * of the shared secret salted with SHA-256 of both public keys in ascending order.</li>
 * <li>mining (a plot is not stored by the node): generation signature = SHA-256(previous
 * signature || previous generator id, 8 bytes big-endian); scoop = last two bytes of
 * SHA-256(generation signature || height) modulo 4096; the scoop data of an account's nonce =
 * SHA-256(account id || nonce || scoop || plot version); hit = first 8 bytes of
 * SHA-256(generation signature || scoop data) read as an unsigned little-endian number.</li>
 * </ul>
 * An account id is Convert.fullHashToId(SHA-256(public key)).
 */
public class AnneCrypto {

    private static final Logger logger = LoggerFactory.getLogger(AnneCrypto.class);

    private static final AnneCrypto instance = new AnneCrypto();

    private static final BigInteger P = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    private static final int GCM_NONCE_LENGTH = 12;
    private static final int GCM_TAG_BITS = 128;
    private static final int SCOOPS_PER_PLOT = 4096;
    private static final byte[] SUPER_SECRET_INFO = Convert.toBytes("anne super secret");

    private final SecureRandom random = new SecureRandom();

    private AnneCrypto() {
    }

    public static AnneCrypto getInstance() {
        return instance;
    }

    public MessageDigest getSha256() {
        return Crypto.sha256();
    }

    // ---------------------------------------------------------------- keys

    public byte[] getPrivateKey(String seed) {
        return getSha256().digest(Convert.toBytes(seed));
    }

    public byte[] getPublicKey(String seed) {
        return getPublicKey(getPrivateKey(seed));
    }

    public byte[] getPublicKey(byte[] privateKey) {
        return new Ed25519PrivateKeyParameters(privateKey, 0).generatePublicKey().getEncoded();
    }

    public AnneAddress getAddressFromPassphrase(String seed) {
        return getAddressFromPublic(getPublicKey(seed));
    }

    /**
     * Null for a missing key.
     */
    public AnneAddress getAddressFromPublic(byte[] publicKey) {
        if (publicKey == null) {
            return null;
        }
        AnneAddress address = AnneAddress.fromId(Convert.fullHashToId(getSha256().digest(publicKey)));
        address.setPublicKey(publicKey);
        return address;
    }

    // ---------------------------------------------------------------- signatures

    public byte[] sign(byte[] message, String seed) {
        return signWithKey(message, getPrivateKey(seed));
    }

    public byte[] sign(String message, byte[] privateKey) {
        return signWithKey(Convert.toBytes(message), privateKey);
    }

    private static byte[] signWithKey(byte[] message, byte[] privateKey) {
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, new Ed25519PrivateKeyParameters(privateKey, 0));
        signer.update(message, 0, message.length);
        return signer.generateSignature();
    }

    /**
     * False for a missing or malformed signature, message or key. Ed25519 verification here is
     * always the strict (canonical) one, so enforceCanonical asks for nothing more.
     */
    public Boolean verify(byte[] signature, byte[] message, byte[] publicKey, boolean enforceCanonical) {
        if (signature == null || message == null || publicKey == null
                || signature.length != Ed25519PrivateKeyParameters.SIGNATURE_SIZE
                || publicKey.length != Ed25519PublicKeyParameters.KEY_SIZE) {
            return false;
        }
        try {
            Ed25519Signer verifier = new Ed25519Signer();
            verifier.init(false, new Ed25519PublicKeyParameters(publicKey, 0));
            verifier.update(message, 0, message.length);
            return verifier.verifySignature(signature);
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- shared secrets

    /**
     * The X25519 secret of my private key and the other side's public key.
     *
     * @throws IllegalArgumentException for a malformed public key or one of low order
     */
    private byte[] getSharedSecret(byte[] myPrivateKey, byte[] theirPublicKey) {
        if (theirPublicKey == null || theirPublicKey.length != 32) {
            throw new IllegalArgumentException("public key must have 32 bytes");
        }
        byte[] scalar = Arrays.copyOf(sha512(myPrivateKey), 32);
        byte[] shared = new byte[32];
        if (!X25519.calculateAgreement(scalar, 0, toMontgomery(theirPublicKey), 0, shared, 0)) {
            throw new IllegalArgumentException("public key gives no shared secret");
        }
        return shared;
    }

    /**
     * Ed25519 public key (little-endian y, sign bit on top) to the X25519 u coordinate.
     */
    private static byte[] toMontgomery(byte[] edPublicKey) {
        byte[] le = edPublicKey.clone();
        le[31] &= 0x7f;
        BigInteger y = new BigInteger(1, reverse(le));
        if (y.compareTo(P) >= 0 || y.equals(BigInteger.ONE)) {
            throw new IllegalArgumentException("not a public key");
        }
        BigInteger u = BigInteger.ONE.add(y).multiply(BigInteger.ONE.subtract(y).mod(P).modInverse(P)).mod(P);
        byte[] be = u.toByteArray();
        byte[] out = new byte[32];
        for (int i = 0; i < 32 && i < be.length; i++) {
            out[i] = be[be.length - 1 - i];
        }
        return out;
    }

    public byte[] aesSharedEncrypt(byte[] data, byte[] myPrivateKey, byte[] theirPublicKey) {
        return aes256Encrypt(data, getSha256().digest(getSharedSecret(myPrivateKey, theirPublicKey)));
    }

    public byte[] aesSharedEncrypt(byte[] data, String seed, byte[] theirPublicKey) {
        return aesSharedEncrypt(data, getPrivateKey(seed), theirPublicKey);
    }

    /**
     * @throws IllegalArgumentException when the data was not encrypted between these two keys
     */
    public byte[] aesSharedDecrypt(byte[] encrypted, byte[] myPrivateKey, byte[] theirPublicKey) {
        try {
            return aes256Decrypt(encrypted, getSha256().digest(getSharedSecret(myPrivateKey, theirPublicKey)));
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("cannot decrypt: " + e.getMessage(), e);
        }
    }

    public byte[] aesSharedDecrypt(byte[] encrypted, String seed, byte[] theirPublicKey) {
        return aesSharedDecrypt(encrypted, getPrivateKey(seed), theirPublicKey);
    }

    /**
     * The AES-256 key that I (private and public key) and they (public key) both derive.
     */
    public sskey getSharedSuperSecret(boolean verbose, byte[] myPrivateKey, byte[] theirPublicKey, byte[] myPublicKey) {
        byte[] shared = getSharedSecret(myPrivateKey, theirPublicKey);
        boolean mineFirst = Arrays.compareUnsigned(myPublicKey, theirPublicKey) <= 0;
        MessageDigest digest = getSha256();
        digest.update(mineFirst ? myPublicKey : theirPublicKey);
        byte[] salt = digest.digest(mineFirst ? theirPublicKey : myPublicKey);
        return upgrade32to256(verbose, shared, salt);
    }

    /**
     * Stretches 32 bytes of key material into a 256-bit AES key with HKDF-SHA256 and the salt.
     * verbose logs the derivation (never the key).
     */
    public sskey upgrade32to256(boolean verbose, byte[] keyMaterial, byte[] salt) {
        HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
        hkdf.init(new HKDFParameters(keyMaterial, salt, SUPER_SECRET_INFO));
        byte[] key = new byte[32];
        hkdf.generateBytes(key, 0, key.length);
        if (verbose) {
            logger.info("super secret derived from {} bytes of key material and a {}-byte salt", keyMaterial.length,
                    salt == null ? 0 : salt.length);
        }
        return new sskey(key);
    }

    // ---------------------------------------------------------------- AES-256

    public byte[] aes256Encrypt(String data, byte[] key) {
        return aes256Encrypt(Convert.toBytes(data), key);
    }

    public byte[] aes256Encrypt(byte[] data, byte[] key) {
        byte[] nonce = new byte[GCM_NONCE_LENGTH];
        random.nextBytes(nonce);
        GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
        cipher.init(true, new AEADParameters(new KeyParameter(aesKey(key)), GCM_TAG_BITS, nonce));
        byte[] out = new byte[GCM_NONCE_LENGTH + cipher.getOutputSize(data.length)];
        System.arraycopy(nonce, 0, out, 0, GCM_NONCE_LENGTH);
        int n = cipher.processBytes(data, 0, data.length, out, GCM_NONCE_LENGTH);
        try {
            cipher.doFinal(out, GCM_NONCE_LENGTH + n);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /**
     * @throws InvalidCipherTextException for a wrong key or changed or cut data
     */
    public byte[] aes256Decrypt(byte[] encrypted, byte[] key) throws InvalidCipherTextException {
        if (encrypted == null || encrypted.length < GCM_NONCE_LENGTH + GCM_TAG_BITS / 8) {
            throw new InvalidCipherTextException("encrypted data too short");
        }
        GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
        cipher.init(false, new AEADParameters(new KeyParameter(aesKey(key)), GCM_TAG_BITS,
                Arrays.copyOf(encrypted, GCM_NONCE_LENGTH)));
        byte[] out = new byte[cipher.getOutputSize(encrypted.length - GCM_NONCE_LENGTH)];
        int n = cipher.processBytes(encrypted, GCM_NONCE_LENGTH, encrypted.length - GCM_NONCE_LENGTH, out, 0);
        n += cipher.doFinal(out, n);
        return n == out.length ? out : Arrays.copyOf(out, n);
    }

    private static byte[] aesKey(byte[] key) {
        if (key == null || key.length != 32) {
            throw new IllegalArgumentException("AES-256 needs a 32-byte key");
        }
        return key;
    }

    // ---------------------------------------------------------------- messages

    public EncryptedMessage encryptTextMessage(String text, String seed, byte[] theirPublicKey) {
        return encryptTextMessage(text, getPrivateKey(seed), theirPublicKey);
    }

    public EncryptedMessage encryptTextMessage(String text, byte[] myPrivateKey, byte[] theirPublicKey) {
        return encryptTextMessage(text, myPrivateKey, theirPublicKey, 32);
    }

    /** With a nonce of nonceLength random bytes (the message key hashes the nonce of any length). */
    public EncryptedMessage encryptTextMessage(String text, byte[] myPrivateKey, byte[] theirPublicKey, int nonceLength) {
        byte[] nonce = new byte[nonceLength];
        random.nextBytes(nonce);
        byte[] data = aes256Encrypt(Convert.toBytes(text), messageKey(myPrivateKey, theirPublicKey, nonce));
        return new EncryptedMessage(data, nonce, true);
    }

    public byte[] decryptMessage(EncryptedMessage message, String seed, byte[] theirPublicKey) {
        return decryptMessage(message, getPrivateKey(seed), theirPublicKey);
    }

    /**
     * @throws IllegalArgumentException when the message was not encrypted between these two keys
     */
    public byte[] decryptMessage(EncryptedMessage message, byte[] myPrivateKey, byte[] theirPublicKey) {
        try {
            return aes256Decrypt(message.getData(), messageKey(myPrivateKey, theirPublicKey, message.getNonce()));
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("cannot decrypt message: " + e.getMessage(), e);
        }
    }

    private byte[] messageKey(byte[] myPrivateKey, byte[] theirPublicKey, byte[] nonce) {
        MessageDigest digest = getSha256();
        digest.update(getSharedSecret(myPrivateKey, theirPublicKey));
        return digest.digest(nonce);
    }

    // ---------------------------------------------------------------- mining

    public byte[] calculateGenerationSignature(byte[] lastGenSig, long lastGenId) {
        MessageDigest digest = getSha256();
        digest.update(lastGenSig);
        return digest.digest(ByteBuffer.allocate(8).putLong(lastGenId).array());
    }

    public int calculateScoop(byte[] genSig, long height) {
        MessageDigest digest = getSha256();
        digest.update(genSig);
        byte[] hash = digest.digest(ByteBuffer.allocate(8).putLong(height).array());
        return (((hash[30] & 0xff) << 8) | (hash[31] & 0xff)) % SCOOPS_PER_PLOT;
    }

    /**
     * The hit of an account's nonce: its scoop data (see the class comment; plotVersion is the
     * plot format, GeneratorImpl passes 2) scored against the generation signature.
     */
    public BigInteger calculateHit(long accountId, long nonce, byte[] genSig, int scoop, int plotVersion) {
        byte[] seed = ByteBuffer.allocate(24).putLong(accountId).putLong(nonce).putInt(scoop).putInt(plotVersion).array();
        return calculateHit(genSig, getSha256().digest(seed));
    }

    public BigInteger calculateHit(byte[] genSig, byte[] scoopData) {
        MessageDigest digest = getSha256();
        digest.update(genSig);
        byte[] hash = digest.digest(scoopData);
        return new BigInteger(1, reverse(Arrays.copyOf(hash, 8)));
    }

    // ---------------------------------------------------------------- helpers

    private static byte[] sha512(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-512").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-512 is missing from this Java runtime", e);
        }
    }

    private static byte[] reverse(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }
}
