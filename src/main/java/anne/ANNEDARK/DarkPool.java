/*
 * Keeps an in-memory pool of commitments as lowercase hex strings in a deposited list and a spent
 * list, along with a SHA-256 Merkle tree over the deposited commitment bytes. Deposits and
 * dark-transaction outputs are appended to both the list and the tree, and spending only adds the
 * input to the spent list, so the tree never shrinks. canProcessDarkTx checks amounts through
 * Pedersen verification plus Merkle membership without changing anything. processDarkTx repeats
 * the existence, spent and proof checks but not the amount checks, and then changes state.
 * loadState replaces everything at once.
 */
package anne.ANNEDARK;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DarkPool {
    // Track all deposited commitments and spent commitments
    private final List<String> depositedCommitments;
    /**
     * Expected to be a subset of depositedCommitments; validateState checks this.
     */
    private final List<String> spentCommitments;
    private final MerkleTree merkleTree;
    private final DarkPoolCrypto crypto;
    private final SecureRandom random;
    
    /**
     * Throws if the SHA-256 MessageDigest is unavailable.
     */
    public DarkPool() throws Exception {
        this.depositedCommitments = new ArrayList<>();
        this.spentCommitments = new ArrayList<>();
        this.crypto = new DarkPoolCryptoImpl();
        this.merkleTree = new MerkleTree(MessageDigest.getInstance("SHA-256"));
        this.random = new SecureRandom();
    }
    
    /**
     * Initialize DarkPool with existing state: all deposited commitments
     * and the ones already spent
     */
    public void loadState(List<String> initialCommitments, List<String> initialSpentCommitments) {
        // Clear existing state
        depositedCommitments.clear();
        spentCommitments.clear();
        merkleTree.clear();
        
        // Load ALL initial commitments (deposited - spent should be unspent)
        depositedCommitments.addAll(initialCommitments);
        // Spent entries are not checked against the deposited list here; validateState reports a
        // mismatch later. Hex strings from callers must be lowercase to match later contains
        // checks, even though hexToBytes accepts either case.
        spentCommitments.addAll(initialSpentCommitments);
        
        // Rebuild Merkle tree from ALL deposited commitments
        for (String commitmentHex : initialCommitments) {
            byte[] commitment = hexToBytes(commitmentHex);
            merkleTree.addLeaf(commitment);
        }
        
        // The unspent figure is a subtraction and is only accurate when every spent entry is also
        // deposited.
        System.out.println("Loaded state: " + depositedCommitments.size() + " total commitments, " + 
            spentCommitments.size() + " spent, " + (depositedCommitments.size() - spentCommitments.size()) + " unspent");
    }
    
    /**
     * Process a deposit (adding new commitment)
     */
    public void processDeposit(byte[] commitment) {
        // A duplicate throws before any state changes; otherwise the list and the tree grow
        // together, keeping leaf order equal to list order.
        String commitmentHex = bytesToHex(commitment);
        
        // Check if commitment already exists
        if (depositedCommitments.contains(commitmentHex)) {
            throw new IllegalArgumentException("Commitment already exists");
        }
        
        depositedCommitments.add(commitmentHex);
        merkleTree.addLeaf(commitment);
        
        System.out.println("Deposit processed: " + commitmentHex.substring(0, 16) + "...");
    }
    
    /**
    * Verify a private dark TX without changing state 
    */
    public boolean canProcessDarkTx(
            DarkTx publicData, 
            byte[] inputBlindingFactor, 
            long inputAmount) {
        
        try {
            // Checks run in order: the input exists, it is unspent, the input, output and optional
            // change commitments open with their amounts, the send amount is in range, and the
            // Merkle proof is present and valid. Any exception, such as a null blinding factor
            // passed to BigInteger, becomes false.
            String inputCommitmentHex = bytesToHex(publicData.inputCommitment);
            
            // Check if input commitment exists in the pool
            if (!depositedCommitments.contains(inputCommitmentHex)) {
                System.out.println("Input commitment not found");
                return false;
            }
            
            // Check if already spent
            if (spentCommitments.contains(inputCommitmentHex)) {
                System.out.println("Input commitment already spent");
                return false;
            }
            
            // Verify input commitment contains the claimed amount
            if (!crypto.verifyPedersenCommitment(
                publicData.inputCommitment,
                inputAmount,
                new BigInteger(1, inputBlindingFactor))) {
                System.out.println("Input commitment verification failed");
                return false;
            }
            
            // Verify output commitment contains the claimed amount
            if (!crypto.verifyPedersenCommitment(
                publicData.outputCommitment,
                publicData.amountToSend,
                new BigInteger(1, publicData.outputBlindingFactor))) {
                System.out.println("Output commitment verification failed");
                return false;
            }
            
            // Send amount must be non-negative and covered by the input
            if (publicData.amountToSend < 0 || publicData.amountToSend > inputAmount) {
                System.out.println("Invalid send amount");
                return false;
            }
            
            // Verify change commitment (if any)
            if (publicData.changeCommitment != null) {
                long changeAmount = inputAmount - publicData.amountToSend;
                if (changeAmount <= 0) {
                    System.out.println("Invalid change amount");
                    return false;
                }
                
                if (!crypto.verifyPedersenCommitment(
                    publicData.changeCommitment,
                    changeAmount,
                    new BigInteger(1, publicData.changeBlindingFactor))) {
                    System.out.println("Change commitment verification failed");
                    return false;
                }
            }
            
            // A Merkle proof is required
            if (publicData.merkleProof == null) {
                System.out.println("Merkle proof is required");
                return false;
            }

            // The proof is checked against the tree as it stands now, so it must be built from the
            // current leaves.
            if (!merkleTree.verifyProof(publicData.inputCommitment, publicData.merkleProof)) {
                System.out.println("Merkle proof verification failed");
                return false;
            }
            
            System.out.println("Dark TX verification successful");
            return true;
            
        } catch (Exception e) {
            System.out.println("Dark TX verification error: " + e.getMessage());
            return false;
        }
    }
    
    /**
    * Process a private dark TX 
    */
    public boolean processDarkTx(
            DarkTx publicData) {
        
        // Amounts and blinding factors are not checked here; only canProcessDarkTx verifies them.
        try {
            String inputCommitmentHex = bytesToHex(publicData.inputCommitment);
            
            // Input must exist and be unspent
            if (!depositedCommitments.contains(inputCommitmentHex)) {
                System.out.println("Input commitment not found during processing");
                return false;
            }
            
            if (spentCommitments.contains(inputCommitmentHex)) {
                System.out.println("Input commitment already spent during processing");
                return false;
            }
            
            // Verify Merkle proof during processing (important for state consistency)
            if (publicData.merkleProof == null) {
                System.out.println("Merkle proof is required during processing");
                return false;
            }
            if (!merkleTree.verifyProof(publicData.inputCommitment, publicData.merkleProof)) {
                System.out.println("Merkle proof verification failed during processing");
                return false;
            }
            
            // The output must be new, because the input is already deposited and therefore can't
            // be reused as an output; a change commitment that already exists is skipped below
            // instead of rejected.
            if (depositedCommitments.contains(bytesToHex(publicData.outputCommitment))) {
                System.out.println("Output commitment already exists during processing");
                return false;
            }
            
            // ADD SPENT COMMITMENT - This prevents double-spending
            spentCommitments.add(inputCommitmentHex);
            
            // Add output commitments to Merkle tree and track them
            String outputCommitmentHex = bytesToHex(publicData.outputCommitment);
            if (!depositedCommitments.contains(outputCommitmentHex)) {
                depositedCommitments.add(outputCommitmentHex);
                merkleTree.addLeaf(publicData.outputCommitment);
                System.out.println("Added output commitment: " + outputCommitmentHex.substring(0, 16) + "...");
            }
            
            if (publicData.changeCommitment != null) {
                String changeCommitmentHex = bytesToHex(publicData.changeCommitment);
                // If the change equals the output, it was just added above and is skipped, so only
                // one leaf is created.
                if (!depositedCommitments.contains(changeCommitmentHex)) {
                    depositedCommitments.add(changeCommitmentHex);
                    merkleTree.addLeaf(publicData.changeCommitment);
                    System.out.println("Added change commitment: " + changeCommitmentHex.substring(0, 16) + "...");
                }
            }
            
            System.out.println("Dark TX processed successfully");
            System.out.println("Spent: " + inputCommitmentHex.substring(0, 16) + "...");
            System.out.println("Total commitments: " + depositedCommitments.size());
            System.out.println("Spent commitments: " + spentCommitments.size());
            return true;
            
        } catch (Exception e) {
            System.out.println("Dark TX processing error: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Validate the current state of the DarkPool
     */
    public boolean validateState() {
        // Each check returns false at the first broken invariant; any exception also becomes
        // false.
        try {
            System.out.println("\n=== Validating DarkPool State ===");
            
            // Check that all spent commitments exist in deposited
            for (String spent : spentCommitments) {
                if (!depositedCommitments.contains(spent)) {
                    System.out.println("ERROR: Spent commitment not in deposited list: " + spent.substring(0, 16) + "...");
                    return false;
                }
            }
            
            // Check for duplicate commitments
            Set<String> uniqueDeposited = new HashSet<>(depositedCommitments);
            if (uniqueDeposited.size() != depositedCommitments.size()) {
                System.out.println("ERROR: Duplicate commitments in deposited list");
                return false;
            }
            
            // Check Merkle tree consistency
            if (depositedCommitments.isEmpty()) {
                if (merkleTree.getRoot() != null) {
                    System.out.println("ERROR: Merkle tree has root but no commitments");
                    return false;
                }
            } else {
                if (merkleTree.getRoot() == null) {
                    System.out.println("ERROR: Merkle tree root is null despite having commitments");
                    return false;
                }
                System.out.println("Merkle root exists: " + bytesToHex(merkleTree.getRoot()).substring(0, 16) + "...");
            }
            
            // Check that we don't have more spent than deposited
            if (spentCommitments.size() > depositedCommitments.size()) {
                System.out.println("ERROR: More spent commitments than total commitments");
                return false;
            }
            
            System.out.println("State validation PASSED");
            System.out.println("Total commitments: " + depositedCommitments.size());
            System.out.println("Spent commitments: " + spentCommitments.size());
            System.out.println("Unspent commitments: " + (depositedCommitments.size() - spentCommitments.size()));
            return true;
            
        } catch (Exception e) {
            System.out.println("State validation error: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Get the status of a specific commitment
     */
    public String getCommitmentStatus(String commitmentHash) {
        // Spent is checked first because spent commitments stay in the deposited list; the
        // argument must be lowercase hex to match.
        if (spentCommitments.contains(commitmentHash)) {
            return "SPENT";
        } else if (depositedCommitments.contains(commitmentHash)) {
            return "UNSPENT";
        } else {
            return "UNKNOWN";
        }
    }
    
    /**
     * Get all deposited commitments
     */
    public List<String> getDepositedCommitments() {
        // These are read-only views over the live lists, so they reflect later deposits and
        // spends.
        return Collections.unmodifiableList(depositedCommitments);
    }
    
    /**
     * Get all spent commitments
     */
    public List<String> getSpentCommitments() {
        return Collections.unmodifiableList(spentCommitments);
    }
    
    /**
     * Get all unspent commitments
     */
    public List<String> getUnspentCommitments() {
        // Builds a new list by scanning the spent list for each deposited entry, which costs
        // deposited times spent comparisons.
        List<String> unspent = new ArrayList<>();
        for (String commitment : depositedCommitments) {
            if (!spentCommitments.contains(commitment)) {
                unspent.add(commitment);
            }
        }
        return Collections.unmodifiableList(unspent);
    }
    
    /**
     * validateState treats a null root as meaning the tree is empty.
     */
    public byte[] getMerkleRoot() {
        return merkleTree.getRoot();
    }
    
    public void printState() {
        System.out.println("\n=== DarkPool State ===");
        System.out.println("Total commitments: " + depositedCommitments.size());
        System.out.println("Spent commitments: " + spentCommitments.size());
        System.out.println("Unspent commitments: " + (depositedCommitments.size() - spentCommitments.size()));
        System.out.println("Merkle Root: " + (merkleTree.getRoot() != null ? bytesToHex(merkleTree.getRoot()).substring(0, 16) + "..." : "null"));
    }
    
    // Transaction Data Interface
    public static class DarkTx {
        public final byte[] inputCommitment;      // What's being spent
        public final byte[] outputCommitment;     // What's being sent
        public final byte[] changeCommitment;     // Change returned (optional)
        public final long amountToSend;           // Revealed amount to send
        public final byte[] outputBlindingFactor; // Need this to verify commitment
        public final byte[] changeBlindingFactor; // Need this to verify change commitment
        public final MerkleTree.MerkleProof merkleProof; // Proof input was in dark pool
        
        public DarkTx(
            byte[] inputCommitment, 
            byte[] outputCommitment, 
            byte[] changeCommitment,
            long amountToSend,
            byte[] outputBlindingFactor,
            byte[] changeBlindingFactor,
            MerkleTree.MerkleProof merkleProof) {
            
            this.inputCommitment = inputCommitment;
            this.outputCommitment = outputCommitment;
            this.changeCommitment = changeCommitment;
            this.amountToSend = amountToSend;
            this.outputBlindingFactor = outputBlindingFactor;
            this.changeBlindingFactor = changeBlindingFactor;
            this.merkleProof = merkleProof;
        }
        
        // Constructor for when you don't have all the private info
        public DarkTx(
            byte[] inputCommitment, 
            byte[] outputCommitment, 
            byte[] changeCommitment) {
            this(inputCommitment, outputCommitment, changeCommitment, 0, null, null, null);
        }
    }
    
    // Utility methods
    private static boolean arraysEqual(byte[] a, byte[] b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;
        
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }
    
    /**
     * Each byte becomes two lowercase digits, for example -1 gives 0xff&b=255 and "ff", and 5
     * gives "5" padded to "05". A null array yields the text "null", so contains checks compare
     * against that word.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "null";
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(0xff & b);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }
    
    /**
     * Reads two characters per byte, for example "0a" gives (0<<4)+10 = 10. An odd length throws
     * at charAt(i+1), and a non-hex character gives digit -1, which is folded into the byte
     * without an error.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() == 0) return new byte[0];
        
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                                 + Character.digit(hex.charAt(i+1), 16));
        }
        return data;
    }
}
