/*
 * Keeps an in-memory map from hex-encoded Pedersen commitments to their openings (blinding factor,
 * amount, nonce). Deposits and transfers fill the map when they create commitments, and transfers
 * read it when a commitment is spent. A deposit derives a 32-byte secret from the account key with
 * HKDF-SHA256, turns that secret and a random UUID nonce into a blinding factor through
 * DarkPoolCrypto, and commits to the amount. A transfer looks up and re-verifies the input's
 * opening, splits its amount into a recipient output and an optional change output, and caches
 * both. It also builds a Merkle proof of the input over the supplied pool commitments.
 */
package anne.ANNEDARK;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.util.encoders.Hex;

public class DarkPoolWallet {
    /**
     * Fed to HKDF as the salt, so changing it changes every secret that deriveDarkPoolSecret
     * returns and every blinding factor built from those secrets.
     */
    private static final String DARKPOOL_SALT = "DarkPool-Secret-Salt-v1.0";

    private final SecureRandom random = new SecureRandom();
    /**
     * Keyed by the lowercase hex of the commitment bytes, as produced by Hex.toHexString. Entries
     * are only ever added here, so a commitment that has been spent stays in the map.
     */
    private final Map<String, BlindingFactor> blindingFactorCache = new HashMap<>();
    private final DarkPoolCrypto crypto = new DarkPoolCryptoImpl();

    /**
     * Derive the DarkPool secret from the account private key via HKDF-SHA256
     */
    public byte[] deriveDarkPoolSecret(byte[] accountPrivateKey) {
        try {
            // HKDF runs with the account private key as input keying material, the fixed salt and
            // no info bytes, so the same key always yields the same 32-byte secret.
            HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
            hkdf.init(new HKDFParameters(
                    accountPrivateKey,
                    DARKPOOL_SALT.getBytes(),
                    null
            ));

            byte[] darkPoolSecret = new byte[32];
            hkdf.generateBytes(darkPoolSecret, 0, 32);

            return darkPoolSecret;

        } catch (Exception e) {
            // Any exception from HKDF setup or expansion is rethrown unchecked with this message.
            throw new RuntimeException("Failed to derive DarkPool secret", e);
        }
    }

    /**
     * Create deposit from Visible to Dark Pool
     * The blinding factor is derived from the DarkPool secret and a fresh nonce,
     * and cached per commitment for later spending.
     */
    public DepositData createDepositData(byte[] accountPrivateKey, long amount) {

        byte[] darkPoolSecret = deriveDarkPoolSecret(accountPrivateKey);
        String txNonce = UUID.randomUUID().toString();
        // Deposits pass 0L as the user id, where transfers pass the real user id. The fresh nonce
        // is passed into the derivation and is also stored with the cache entry.
        BigInteger blindingFactor = crypto.deriveUserSecret(
                darkPoolSecret,
                0L,
                txNonce
        );
        byte[] commitment = crypto.createPedersenCommitment(amount, blindingFactor);
        String commitmentHash = Hex.toHexString(commitment);
        // toByteArray gives two's-complement bytes, and later reads use new BigInteger(1, ...);
        // for a non-negative factor, both give back the same number.
        blindingFactorCache.put(commitmentHash, new BlindingFactor(
                blindingFactor.toByteArray(),
                amount,
                txNonce,
                commitment
        ));
        // substring(0, 16) needs at least 8 commitment bytes (16 hex digits), otherwise it throws
        // StringIndexOutOfBoundsException.
        System.out.println("Created deposit - Amount: " + amount +
                ", Commitment: " + commitmentHash.substring(0, 16) + "...");
        // Only the commitment and nonce go back to the caller, and the blinding factor stays in
        // this instance's cache. A later createDarkTxData on the same instance is therefore the
        // only way to spend this deposit.
        return new DepositData(commitment, txNonce);
    }

    /**
     * Create Data for Transaction / Create Transaction Dark
     */
    public DarkTxData createDarkTxData(
            Long userId,

            byte[] senderDarkPoolSecret,
            byte[] inputCommitment,
            long amountToSend,

            Long recipientUserId,
            byte[] recipientDarkPoolSecret,

            List<String> poolCommitments
    ) {

        System.out.println("Creating DarkTX for commitment: " +
                Hex.toHexString(inputCommitment).substring(0, 16) + "...");

        // Get blinding factor matching the commitment
        String inputCommitmentHash = Hex.toHexString(inputCommitment);
        // Only commitments made by this instance can be found: its deposits, change outputs, or
        // recipient outputs of earlier transfers.
        BlindingFactor inputFactor = blindingFactorCache.get(inputCommitmentHash);

        if (inputFactor == null) {
            throw new IllegalArgumentException("No blinding factor found for commitment: " +
                    inputCommitmentHash.substring(0, 16) + "...");
        }

        System.out.println("Found blinding factor for amount: " + inputFactor.amount);

        // Verify the cached blinding factor opens the input commitment
        if (!crypto.verifyPedersenCommitment(
                inputCommitment,
                inputFactor.amount,
                new BigInteger(1, inputFactor.blindingFactor))) {
            System.out.println("Commitment verification failed!");
            throw new IllegalArgumentException("Blinding factor verification failed");
        }

        System.out.println("Blinding factor verification successful!");

        // Sender cannot spend more than the commitment holds
        if (amountToSend > inputFactor.amount) {
            throw new IllegalArgumentException("Cannot send more than commitment amount");
        }

        // Create recipient output commitment
        String recipientTxNonce = UUID.randomUUID().toString();
        // The recipient's blinding factor comes from the recipient's own secret and id plus a new
        // nonce, so the output differs from the input even for equal amounts.
        BigInteger recipientUserSecret = crypto.deriveUserSecret(
                recipientDarkPoolSecret,
                recipientUserId,
                recipientTxNonce
        );

        byte[] outputCommitment = crypto.createPedersenCommitment(amountToSend, recipientUserSecret);

        // Change dark output
        byte[] changeCommitment = null;
        byte[] changeBlindingFactor = null;
        String changeTxNonce = null;
        // Example: input 1000, send 300 gives change 700; send 1000 gives change 0.
        long changeAmount = inputFactor.amount - amountToSend;

        // With zero change, the change commitment, factor and nonce all stay null, and they go
        // into DarkTx and the private data as null.
        if (changeAmount > 0) {
            // Create change commitment for sender
            changeTxNonce = UUID.randomUUID().toString();
            BigInteger changeUserSecret = crypto.deriveUserSecret(
                    senderDarkPoolSecret,
                    userId,
                    changeTxNonce
            );

            changeBlindingFactor = changeUserSecret.toByteArray();
            changeCommitment = crypto.createPedersenCommitment(changeAmount, changeUserSecret);

            // Register change commitment
            String changeCommitmentHash = Hex.toHexString(changeCommitment);
            // The change is cached under its own hex key, so the sender can later spend it through
            // this same instance.
            blindingFactorCache.put(changeCommitmentHash, new BlindingFactor(
                    changeBlindingFactor,
                    changeAmount,
                    changeTxNonce,
                    changeCommitment
            ));

            System.out.println("Change created: " + changeAmount);
        }

        // Register recipient commitment
        String recipientCommitmentHash = Hex.toHexString(outputCommitment);
        // The recipient output is cached in the sender's wallet too, so this instance can look it
        // up later by its commitment.
        blindingFactorCache.put(recipientCommitmentHash, new BlindingFactor(
                recipientUserSecret.toByteArray(),
                amountToSend,
                recipientTxNonce,
                outputCommitment
        ));

        // Create MerkleProof for inputCommitment in the tree of all pool commitments
        MessageDigest sha256 = null;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            throw new RuntimeException("Failed to get SHA-256", e);
        }
        MerkleTree merkleTree = new MerkleTree(sha256);
        // Leaves are added in list order, so the resulting tree and proof depend on the order of
        // poolCommitments.
        for (String commitmentHex : poolCommitments) {
            merkleTree.addLeaf(DarkPool.hexToBytes(commitmentHex));
        }
        // The proof is requested for the raw input commitment bytes, and the input is expected to
        // appear among the pool leaves.
        MerkleTree.MerkleProof merkleProof = merkleTree.generateProof(inputCommitment);

        // Create DarkTx public data
        DarkPool.DarkTx darkTx = new DarkPool.DarkTx(
                inputCommitment,
                outputCommitment,
                changeCommitment,
                amountToSend,
                recipientUserSecret.toByteArray(),
                changeBlindingFactor,
                merkleProof
        );

        // Private data for sender
        DarkTxPrivateData privateData = new DarkTxPrivateData(
                inputFactor.blindingFactor,
                inputFactor.amount,
                amountToSend,
                changeAmount,
                recipientTxNonce,
                changeTxNonce,
                outputCommitment,
                changeCommitment
        );

        return new DarkTxData(darkTx, privateData);
    }

    /**
     * Get blinding factor for a commitment
     */
    public byte[] getBlindingFactor(byte[] commitment) {
        String commitmentHash = Hex.toHexString(commitment);
        BlindingFactor factor = blindingFactorCache.get(commitmentHash);
        // Returns null for a commitment this instance never cached.
        return factor != null ? factor.blindingFactor : null;
    }

    /**
     * Get amount for a commitment
     */
    public long getAmount(byte[] commitment) {
        String commitmentHash = Hex.toHexString(commitment);
        BlindingFactor factor = blindingFactorCache.get(commitmentHash);
        // Returns 0 for an unknown commitment, so a caller cannot tell that apart from a
        // zero-amount entry.
        return factor != null ? factor.amount : 0L;
    }

    // Helper classes
    public static class DepositData {
        public final byte[] commitment;
        public final String txNonce;

        public DepositData(byte[] commitment, String txNonce) {
            this.commitment = commitment;
            this.txNonce = txNonce;
        }
    }

    public static class DarkTxData {
        public final DarkPool.DarkTx publicData;
        public final DarkTxPrivateData privateData;

        public DarkTxData(DarkPool.DarkTx publicData, DarkTxPrivateData privateData) {
            this.publicData = publicData;
            this.privateData = privateData;
        }
    }

    public static class DarkTxPrivateData {
        public final byte[] inputBlindingFactor;
        public final long inputAmount;
        public final long outputAmount;
        public final long changeAmount;
        public final String outputTxNonce;
        public final String changeTxNonce;
        public final byte[] outputCommitment;
        public final byte[] changeCommitment;

        public DarkTxPrivateData(
                byte[] inputBlindingFactor,
                long inputAmount,
                long outputAmount,
                long changeAmount,
                String outputTxNonce,
                String changeTxNonce,
                byte[] outputCommitment,
                byte[] changeCommitment
        ) {
            this.inputBlindingFactor = inputBlindingFactor;
            this.inputAmount = inputAmount;
            this.outputAmount = outputAmount;
            this.changeAmount = changeAmount;
            this.outputTxNonce = outputTxNonce;
            this.changeTxNonce = changeTxNonce;
            this.outputCommitment = outputCommitment;
            this.changeCommitment = changeCommitment;
        }
    }

    /**
     * One cache entry: the opening of a commitment (factor bytes and amount), together with the
     * nonce used to derive the factor and the commitment itself.
     */
    public static class BlindingFactor {
        public final byte[] blindingFactor;
        public final long amount;
        public final String txNonce;
        public final byte[] commitment;

        public BlindingFactor(byte[] blindingFactor, long amount, String txNonce, byte[] commitment) {
            this.blindingFactor = blindingFactor;
            this.amount = amount;
            this.txNonce = txNonce;
            this.commitment = commitment;
        }
    }
}
