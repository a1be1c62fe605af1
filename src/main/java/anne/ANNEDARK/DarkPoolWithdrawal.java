/*
 * Tracks registered commitments with a spendable balance each, builds withdrawal proofs against
 * them, and applies withdrawals that pass verification by lowering the balance and recording the
 * nullifier. State sits in three in-memory collections keyed by lowercase hex: registration info
 * with the fixed registered amount, current balances, and used nullifiers. registerCommitment must
 * run before createWithdrawalProof or processWithdrawal for a commitment. processWithdrawal calls
 * verifyWithdrawalProof, which reopens the commitment, checks a hash-based range proof, and
 * recomputes the nullifier from the commitment and its current balance.
 */
package anne.ANNEDARK;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DarkPoolWithdrawal {

    private final DarkPoolCrypto crypto;
    private final SecureRandom random;

    // Constants
    private static final int MAX_WITHDRAWAL_AMOUNT = 1000000000;

    // State tracking commitments
    private final Map<String, CommitmentInfo> commitments = new HashMap<>();
    /**
     * Holds hex nullifiers of withdrawals already applied. processWithdrawal consults it before
     * anything else that touches balances.
     */
    private final Set<String> usedNullifiers = new HashSet<>();
    /**
     * Starts at the registered amount and drops by each processed withdrawal's gross amount (fee
     * included).
     */
    private final Map<String, Long> commitmentBalances = new HashMap<>();

    public DarkPoolWithdrawal() {
        this.crypto = new DarkPoolCryptoImpl();
        this.random = new SecureRandom();
    }

    /**
     * Register a commitment with its details
     */
    public void registerCommitment(byte[] commitment, long amount, String userId) {
        String commitmentHex = bytesToHex(commitment);
        // putIfAbsent means re-registering a known commitment keeps the first info and the current
        // balance, so a repeat call cannot reset a partly spent balance.
        commitments.putIfAbsent(commitmentHex, new CommitmentInfo(commitment, amount, userId));
        commitmentBalances.putIfAbsent(commitmentHex, amount);
        System.out.println("Registered commitment: " + commitmentHex.substring(0, 16) + "...");
    }

    /**
     * Create Withdrawal proof
     * Proves: "I own this commitment and I'm withdrawing X amount"
     */
    public WithdrawalProof createWithdrawalProof(
            byte[] commitment,
            long withdrawalAmount,
            BigInteger blindingFactor,
            BigInteger userSecret,
            String recipientAddress,
            long fee) {

        try {
            System.out.println("\n=== Creating Withdrawal Proof ===");

            // Verify commitment exists
            String commitmentHex = bytesToHex(commitment);
            if (!commitments.containsKey(commitmentHex)) {
                throw new IllegalArgumentException("Commitment not registered");
            }

            // Get current commitment balance
            Long balance = commitmentBalances.get(commitmentHex);
            // This runs before the positivity check, so a negative amount passes here and is
            // rejected just below.
            if (balance == null || balance < withdrawalAmount) {
                throw new IllegalArgumentException(
                        "Insufficient balance: have " + balance + ", need " + withdrawalAmount);
            }

            // Validate withdrawal amount
            if (withdrawalAmount <= 0) {
                throw new IllegalArgumentException("Withdrawal amount must be positive");
            }

            if (withdrawalAmount > MAX_WITHDRAWAL_AMOUNT) {
                throw new IllegalArgumentException("Withdrawal amount exceeds maximum");
            }

            if (fee < 0) {
                throw new IllegalArgumentException("Fee cannot be negative");
            }

            // The amount must be strictly greater than the fee, so the net amount is at least 1.
            // Example: 500000 with fee 500 gives net 499500.
            if (withdrawalAmount <= fee) {
                throw new IllegalArgumentException("Amount must be greater than fee");
            }

            // Verify the commitment opens to the claimed value
            CommitmentInfo info = commitments.get(commitmentHex);
            // The commitment is opened with the registered amount, not the withdrawal amount, so
            // the blinding factor must match the original deposit.
            if (!crypto.verifyPedersenCommitment(commitment, info.amount, blindingFactor)) {
                throw new IllegalArgumentException("Commitment verification failed");
            }
            System.out.println("Commitment verified successfully");

            // Generate range proof (proves amount is within valid range)
            byte[] rangeProof = generateRangeProof(withdrawalAmount, info.amount);

            // Generate nullifier (prevents double-spending) over the commitment and the balance it is spent from,
            // so a later withdrawal of the rest with the same secret gets a nullifier of its own
            byte[] nullifier = crypto.generateNullifier(
                    ByteBuffer.allocate(commitment.length + 8).put(commitment).putLong(balance).array(), userSecret);

            // Calculate net amount after fee
            long netAmount = withdrawalAmount - fee;

            // Create withdrawal proof
            ByteBuffer proofBuffer = ByteBuffer.allocate(1024);
            proofBuffer.put((byte) 1);                    // Version
            proofBuffer.putLong(withdrawalAmount);        // Amount to withdraw
            proofBuffer.putLong(fee);                     // Fee
            proofBuffer.putLong(netAmount);               // Net amount to recipient
            proofBuffer.put(commitment);                  // Commitment being spent
            proofBuffer.put(nullifier);                   // Nullifier

            // Add recipient address
            byte[] recipientBytes = recipientAddress.getBytes();
            proofBuffer.putInt(recipientBytes.length);
            proofBuffer.put(recipientBytes);

            // Add range proof
            proofBuffer.putInt(rangeProof.length);
            proofBuffer.put(rangeProof);

            // Add random nonce for uniqueness
            byte[] nonce = new byte[32];
            random.nextBytes(nonce);
            proofBuffer.put(nonce);

            // Copies only the bytes written, dropping the unused tail of the 1024-byte buffer.
            byte[] finalProof = new byte[proofBuffer.position()];
            System.arraycopy(proofBuffer.array(), 0, finalProof, 0, proofBuffer.position());

            System.out.println("Withdrawal proof created successfully");

            // The blinding factor and user secret travel with the proof because
            // verifyWithdrawalProof needs them to reopen the commitment and recompute the
            // nullifier.
            return new WithdrawalProof(
                    commitment,
                    withdrawalAmount,
                    fee,
                    netAmount,
                    recipientAddress,
                    nullifier,
                    rangeProof,
                    finalProof,
                    blindingFactor,
                    userSecret
            );

        } catch (Exception e) {
            System.out.println("Error creating withdrawal proof: " + e.getMessage());
            e.printStackTrace();
            // Every failure, including the IllegalArgumentExceptions above, reaches the caller as
            // a RuntimeException whose cause is the original exception.
            throw new RuntimeException("Failed to create withdrawal proof", e);
        }
    }

    /**
     * Process withdrawal request
     */
    public WithdrawalResult processWithdrawal(WithdrawalProof proof) {
        // Never throws for a rejected request. Failures come back as results with success false
        // and zero amounts; the nullifier hash is set once it has been computed.
        try {
            System.out.println("\n=== Processing Withdrawal ===");

            // Hex keys for state lookup
            String commitmentHex = bytesToHex(proof.commitment);
            String nullifierHex = bytesToHex(proof.nullifier);

            // Check if commitment exists
            if (!commitments.containsKey(commitmentHex)) {
                return new WithdrawalResult(false, "Commitment not found",
                        null, 0L, 0L, null);
            }

            // Check for double-spend
            if (usedNullifiers.contains(nullifierHex)) {
                return new WithdrawalResult(false, "Double spend attempt detected",
                        null, 0L, 0L, nullifierHex);
            }

            // Check balance
            Long balance = commitmentBalances.get(commitmentHex);
            if (balance == null || balance < proof.amount) {
                return new WithdrawalResult(false, "Insufficient balance",
                        null, 0L, 0L, nullifierHex);
            }

            // Verify proof integrity
            if (!verifyWithdrawalProof(proof)) {
                return new WithdrawalResult(false, "Proof verification failed",
                        null, 0L, 0L, nullifierHex);
            }

            // Update state
            long newBalance = balance - proof.amount;
            // Balance and nullifier are written only after every check has passed, so a rejected
            // request leaves state unchanged.
            commitmentBalances.put(commitmentHex, newBalance);
            usedNullifiers.add(nullifierHex);

            String freshAddress = null;
            // The label is random, links to no stored state, and is produced only when some
            // balance remains.
            if (newBalance > 0) {
                freshAddress = "ANNE-CHANGE-ADDRESS-" + UUID.randomUUID().toString().substring(0, 8);
            }

            System.out.println("Withdrawal processed successfully");
            System.out.println("Amount: " + proof.amount);
            System.out.println("Fee: " + proof.fee);
            System.out.println("Net amount: " + proof.netAmount);
            System.out.println("Remaining balance: " + newBalance);

            return new WithdrawalResult(true, "Withdrawal processed successfully",
                    freshAddress, proof.netAmount, proof.fee, nullifierHex);

        } catch (Exception e) {
            System.out.println("Error processing withdrawal: " + e.getMessage());
            // Unexpected exceptions become failure results with a null nullifier hash.
            return new WithdrawalResult(false, "Processing error: " + e.getMessage(),
                    null, 0L, 0L, null);
        }
    }

    /**
     * Get Commitment balance
     */
    public long getCommitmentBalance(byte[] commitment) {
        String commitmentHex = bytesToHex(commitment);
        // Returns 0 for unregistered commitments.
        return commitmentBalances.getOrDefault(commitmentHex, 0L);
    }

    /**
     * Generate range proof
     */
    private byte[] generateRangeProof(long amount, long maxAmount) {
        try {
            // Create a simple hash-based range proof
            ByteBuffer buffer = ByteBuffer.allocate(64);
            buffer.putLong(amount);
            buffer.putLong(maxAmount);

            byte[] nonce = new byte[32];
            random.nextBytes(nonce);
            buffer.put(nonce);

            byte[] hash = crypto.merkleHash(buffer.array());

            // Combine hash with metadata
            ByteBuffer proofBuffer = ByteBuffer.allocate(81);
            proofBuffer.put((byte) 1);          // Version
            proofBuffer.putLong(amount);
            proofBuffer.putLong(maxAmount);
            proofBuffer.put(hash);
            proofBuffer.put(nonce);

            return proofBuffer.array();

        } catch (Exception e) {
            System.out.println("Error generating range proof: " + e.getMessage());
            e.printStackTrace();
            // An all-zero result carries version 0, so verifyRangeProof rejects it.
            return new byte[81];
        }
    }

    /**
     * Verify range proof
     */
    private boolean verifyRangeProof(byte[] proof, long amount, long maxAmount) {
        // Only the exact 81-byte layout from generateRangeProof is accepted.
        if (proof == null || proof.length != 81) {
            System.out.println("Invalid proof length: " + (proof != null ? proof.length : "null"));
            return false;
        }

        try {
            ByteBuffer buffer = ByteBuffer.wrap(proof);

            byte version = buffer.get();
            if (version != 1) {
                System.out.println("Invalid version: " + version);
                return false;
            }

            long proofAmount = buffer.getLong();
            if (proofAmount != amount) {
                System.out.println("Amount mismatch: proof=" + proofAmount + ", expected=" + amount);
                return false;
            }

            long proofMaxAmount = buffer.getLong();
            if (proofMaxAmount != maxAmount) {
                System.out.println("Max amount mismatch: proof=" + proofMaxAmount + ", expected=" + maxAmount);
                return false;
            }

            byte[] proofHash = new byte[32];
            buffer.get(proofHash);

            byte[] nonce = new byte[32];
            buffer.get(nonce);

            // Recompute the hash to verify
            ByteBuffer recomputeBuffer = ByteBuffer.allocate(64);
            recomputeBuffer.putLong(amount);
            recomputeBuffer.putLong(maxAmount);
            recomputeBuffer.put(nonce);

            byte[] recomputedHash = crypto.merkleHash(recomputeBuffer.array());

            if (!Arrays.equals(proofHash, recomputedHash)) {
                System.out.println("Range proof hash mismatch");
                return false;
            }

            // Verify amount is in range
            if (amount <= 0 || amount > maxAmount) {
                System.out.println("Range check failed: " + amount + " is not between 0 and " + maxAmount);
                return false;
            }

            System.out.println("Range proof verified: " + amount + " is within [0, " + maxAmount + "]");
            return true;

        } catch (Exception e) {
            System.out.println("Error verifying range proof: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Verify withdrawal proof
     */
    public boolean verifyWithdrawalProof(WithdrawalProof proof) {
        try {
            // 1. Verify commitment is registered
            String commitmentHex = bytesToHex(proof.commitment);
            // Each numbered check below returns false on the first failure; only a matching
            // nullifier returns true.
            CommitmentInfo info = commitments.get(commitmentHex);

            if (info == null) {
                System.out.println("Commitment not found in state");
                return false;
            }

            // 2. Verify Pedersen commitment opens to the claimed value
            if (!crypto.verifyPedersenCommitment(proof.commitment, info.amount, proof.blindingFactor)) {
                System.out.println("Commitment verification failed");
                return false;
            }

            // 3. Verify range proof
            if (!verifyRangeProof(proof.rangeProof, proof.amount, info.amount)) {
                System.out.println("Range proof verification failed");
                return false;
            }

            // 4. Verify amounts
            if (proof.fee < 0 || proof.netAmount != proof.amount - proof.fee) {
                System.out.println("Net amount calculation mismatch");
                return false;
            }

            // 5. Verify nullifier (of the commitment at its current balance)
            long balance = commitmentBalances.get(commitmentHex);
            byte[] computedNullifier = crypto.generateNullifier(
                    ByteBuffer.allocate(proof.commitment.length + 8).put(proof.commitment).putLong(balance).array(),
                    proof.userSecret);
            if (Arrays.equals(proof.nullifier, computedNullifier)) {
                return true;
            } else {
                System.out.println("Nullifier verification failed");
                return false;
            }

        } catch (Exception e) {
            System.out.println("Error verifying withdrawal proof: " + e.getMessage());
            return false;
        }
    }

    /**
     * Helper to convert bytes to hex string
     */
    public static String bytesToHex(byte[] bytes) {
        // A null array becomes the string "null" instead of throwing.
        if (bytes == null) return "null";
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes negative bytes positive: byte -1 gives "ff", and byte 10
            // gives "a", which is padded to "0a".
            String hex = Integer.toHexString(0xff & b);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Data class for stored commitment info
     */
    public static class CommitmentInfo {
        /**
         * The registered amount; nothing here changes it after registration.
         */
        public final byte[] commitment;
        public final long amount;
        public final String userId;

        public CommitmentInfo(byte[] commitment, long amount, String userId) {
            this.commitment = commitment;
            this.amount = amount;
            this.userId = userId;
        }
    }

    /**
     * Data class for withdrawal proof
     */
    public static class WithdrawalProof {
        public final byte[] commitment;         // Commitment being spent
        public final long amount;               // Gross amount to withdraw
        public final long fee;                  // Network fee
        public final long netAmount;            // Net amount to recipient (amount - fee)
        public final String recipientAddress;   // Visible address to receive funds
        public final byte[] nullifier;          // Nullifier (prevents double-spend)
        public final byte[] rangeProof;         // Range proof
        public final byte[] proofData;          // Full proof data
        public final BigInteger blindingFactor; // For amount verification
        public final BigInteger userSecret;     // For nullifier generation

        public WithdrawalProof(byte[] commitment, long amount, long fee, long netAmount,
                               String recipientAddress, byte[] nullifier, byte[] rangeProof,
                               byte[] proofData, BigInteger blindingFactor, BigInteger userSecret) {
            this.commitment = commitment;
            this.amount = amount;
            this.fee = fee;
            this.netAmount = netAmount;
            this.recipientAddress = recipientAddress;
            this.nullifier = nullifier;
            this.rangeProof = rangeProof;
            this.proofData = proofData;
            this.blindingFactor = blindingFactor;
            this.userSecret = userSecret;
        }
    }

    /**
     * Data class for withdrawal result
     */
    public static class WithdrawalResult {
        /**
         * freshAddress is set only on success with balance left. nullifierHash is null when the
         * commitment was unknown or an exception occurred.
         */
        public final boolean success;
        public final String message;
        public final String freshAddress;
        public final long netAmount;
        public final long fee;
        public final String nullifierHash;

        public WithdrawalResult(boolean success, String message, String freshAddress,
                                long netAmount, long fee, String nullifierHash) {
            this.success = success;
            this.message = message;
            this.freshAddress = freshAddress;
            this.netAmount = netAmount;
            this.fee = fee;
            this.nullifierHash = nullifierHash;
        }
    }
}
