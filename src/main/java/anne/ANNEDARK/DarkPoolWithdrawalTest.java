/*
 * Runs one withdrawal end to end against a fresh DarkPoolWithdrawal. It registers a randomly
 * blinded commitment for 1,000,000, withdraws 500,000 with a fee of 500, replays the same proof to
 * show it is refused, and prints the remaining balance.
 */
package anne.ANNEDARK;

import java.math.BigInteger;
import java.security.SecureRandom;

public class DarkPoolWithdrawalTest {

    public static void main(String[] args) {
        System.out.println("=== Dark Pool Withdrawal Test ===\n");

        try {
            // Initialize components
            DarkPoolCrypto crypto = new DarkPoolCryptoImpl();
            DarkPoolWithdrawal pool = new DarkPoolWithdrawal();

            // 1. Create and register a commitment (simulating deposit)
            long depositAmount = 1_000_000L;
            String userId = "user123";

            // Create commitment
            BigInteger blindingFactor = new BigInteger(256, new SecureRandom());
            byte[] commitment = crypto.createPedersenCommitment(depositAmount, blindingFactor);

            // Register commitment
            pool.registerCommitment(commitment, depositAmount, userId);

            System.out.println("1. Registered commitment: " +
                    DarkPoolWithdrawal.bytesToHex(commitment).substring(0, 16) + "...");
            System.out.println("   Amount: " + depositAmount);
            // toString(16) drops leading zeros, so substring(0, 16) would throw for a value below
            // 16^15.
            System.out.println("   Blinding factor: " + blindingFactor.toString(16).substring(0, 16) + "...");

            // 2. Create user secret for nullifier generation
            BigInteger userSecret = new BigInteger(256, new SecureRandom());

            // 3. Create withdrawal proof
            String recipientAddress = "ANNE-USER-ADDRESS-12345";
            long withdrawalAmount = 500_000L;
            long fee = 500L;

            // Expected net amount: 500000 - 500 = 499500.
            DarkPoolWithdrawal.WithdrawalProof proof = pool.createWithdrawalProof(
                    commitment,
                    withdrawalAmount,
                    blindingFactor,
                    userSecret,
                    recipientAddress,
                    fee
            );

            System.out.println("\n2. Created withdrawal proof:");
            System.out.println("   Amount: " + withdrawalAmount);
            System.out.println("   Fee: " + fee);
            System.out.println("   Nullifier: " +
                    DarkPoolWithdrawal.bytesToHex(proof.nullifier).substring(0, 16) + "...");

            // 4. Process withdrawal
            DarkPoolWithdrawal.WithdrawalResult result = pool.processWithdrawal(proof);

            System.out.println("\n3. Withdrawal result:");
            System.out.println("   Success: " + result.success);
            System.out.println("   Message: " + result.message);
            if (result.success) {
                System.out.println("   Fresh address: " + result.freshAddress);
                System.out.println("   Net amount: " + result.netAmount);
                System.out.println("   Fee paid: " + result.fee);
                System.out.println("   Nullifier recorded: " +
                        result.nullifierHash.substring(0, 16) + "...");
            }

            // 5. Test double-spend attempt
            System.out.println("\n4. Attempting double-spend...");
            // The same proof is refused with "Double spend attempt detected", since its nullifier
            // was recorded by the first call.
            DarkPoolWithdrawal.WithdrawalResult doubleSpendResult = pool.processWithdrawal(proof);
            System.out.println("   Success: " + doubleSpendResult.success + " (should be false)");
            System.out.println("   Message: " + doubleSpendResult.message);

            // 6. Check remaining balance
            long remaining = pool.getCommitmentBalance(commitment);
            System.out.println("\n5. Remaining balance in commitment: " + remaining);

            System.out.println("\n=== Test Complete ===");

        } catch (Exception e) {
            // Failures inside createWithdrawalProof arrive here as RuntimeExceptions.
            System.err.println("Test failed: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
