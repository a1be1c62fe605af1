/*
 * Runs one end-to-end scenario from main. An empty pool takes a deposit of 1,000,000,000 from a
 * wallet keyed with a random secret, and a second random key supplies the recipient's dark-pool
 * secret. A 5000 transfer spending that deposit goes through canProcessDarkTx and then
 * processDarkTx, after which the pool's state, counts, statuses and Merkle root are printed. Each
 * step feeds the next, since the transfer needs the deposit commitment and the pool's deposited
 * list.
 */
package anne.ANNEDARK;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;

public class DarkPoolTest {
    public static void main(String[] args) {
        System.out.println("=== Dark Pool Test - COMPLETE IMPLEMENTATION ===\n");
        
        try {
            // Initialize Dark Pool
            DarkPool darkPool = new DarkPool();
            
            // Load initial state (empty)
            List<String> initialCommitments = Arrays.asList();
            // The state is loaded empty before any deposit, so the pool starts with no commitments
            // and no spends.
            List<String> initialSpentCommitments = Arrays.asList();
            darkPool.loadState(initialCommitments, initialSpentCommitments);
            
            // Initialize Dark Pool Wallet
            DarkPoolWallet wallet = new DarkPoolWallet();
            
            // Test user IDs
            Long userId1 = 12345L;
            Long userId2 = 67890L;
            
            // 1. User1 sends 1,000,000,000 to DarkPool
            System.out.println("=== User1 Depositing to DarkPool ===");
            
            // Generate a mock account private key for user1
            byte[] accountPrivateKey1 = new byte[32];
            // A fresh random key on each run means the printed commitments and hashes differ from
            // run to run.
            new SecureRandom().nextBytes(accountPrivateKey1);
            
            DarkPoolWallet.DepositData depositData = wallet.createDepositData(accountPrivateKey1, 1000000000L);
            darkPool.processDeposit(depositData.commitment);
            
            // 2. Create DarkTX data for User1 -> User2
            // User1 needs User2's DarkPool secret
            // Generate a mock account private key for user2
            byte[] accountPrivateKey2 = new byte[32];
            new SecureRandom().nextBytes(accountPrivateKey2);
            // Only the secret derived from the recipient's key is passed on; createDarkTxData
            // never receives accountPrivateKey2 itself.
            byte[] recipientDarkPoolSecret = wallet.deriveDarkPoolSecret(accountPrivateKey2);
            
            System.out.println("\n=== User1 Creating DarkTX to User2 ===");
            
            // User1 derives their own darkPoolSecret for creating the transaction
            byte[] senderDarkPoolSecret = wallet.deriveDarkPoolSecret(accountPrivateKey1);
            
            // Passes the sender id and secret, the deposit commitment being spent, the amount
            // 5000, the recipient id and secret, and the pool's current deposited list.
            DarkPoolWallet.DarkTxData darkTxData = wallet.createDarkTxData(
                userId1, senderDarkPoolSecret, depositData.commitment, 
                5000L, userId2, recipientDarkPoolSecret, darkPool.getDepositedCommitments());
            
            // 3. Process DarkTX
            boolean canProcess = darkPool.canProcessDarkTx(darkTxData.publicData, darkTxData.privateData.inputBlindingFactor, darkTxData.privateData.inputAmount);
            
            if (canProcess) {
                boolean processed = darkPool.processDarkTx(darkTxData.publicData);
                if (processed) {
                    System.out.println("DarkTX processed successfully!");
                    // substring(0, 16) shows the first 16 hex characters, that is 8 bytes, of each
                    // commitment.
                    System.out.println("Input: " + Hex.toHexString(darkTxData.publicData.inputCommitment).substring(0, 16) + "...");
                    System.out.println("Output: " + Hex.toHexString(darkTxData.publicData.outputCommitment).substring(0, 16) + "...");
                    // A null change commitment is printed as None instead of being hex-encoded.
                    System.out.println("Change: " + (darkTxData.publicData.changeCommitment != null ? Hex.toHexString(darkTxData.publicData.changeCommitment).substring(0, 16) + "..." : "None"));
                    System.out.println("Private data (amounts, blinding factors) stored locally only");
                } else {
                    System.out.println("DarkTX processing failed");
                }
            } else {
                System.out.println("DarkTX verification failed");
            }
            
            // 4. Validate DarkPool state
            System.out.println("\n=== Validating DarkPool State ===");
            // Runs after processing, so it checks the state with the spend applied.
            if (darkPool.validateState()) {
                System.out.println("DarkPool state is valid");
            } else {
                System.out.println("DarkPool state is invalid");
            }
            
            // 5. Show final state
            System.out.println("\n=== Final DarkPool State ===");
            System.out.println("Total commitments: " + darkPool.getDepositedCommitments().size());
            System.out.println("Spent commitments: " + darkPool.getSpentCommitments().size());
            System.out.println("Unspent commitments: " + darkPool.getUnspentCommitments().size());
            
            // Show commitment statuses
            System.out.println("\n=== Commitment Details ===");
            // Each deposited entry is a hex string that is passed to getCommitmentStatus and
            // shortened to 16 characters for printing.
            for (String commitmentHash : darkPool.getDepositedCommitments()) {
                String status = darkPool.getCommitmentStatus(commitmentHash);
                System.out.println("Commitment: " + commitmentHash.substring(0, 16) + "... - Status: " + status);
            }
            
            // Show Merkle root
            System.out.println("\nMerkle Root: " + Hex.toHexString(darkPool.getMerkleRoot()).substring(0, 16) + "...");
            
            System.out.println("\n=== Test Complete ===");
            
        } catch (Exception e) {
            // Catches every exception, prints the message and the stack trace, and lets main
            // return normally.
            System.out.println("Error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
