/*
 * Cryptographic operations the dark pool relies on: Pedersen commitments and range proofs with
 * BigInteger blinding factors, nullifiers, Merkle hashing, key derivation, secure randomness, and
 * whole-transaction proofs. Blinding factors and secrets are passed as BigInteger values, and
 * commitments, proofs and hashes as byte arrays. Within the shown DarkPool code, only
 * verifyPedersenCommitment is called, through DarkPoolCryptoImpl.
 */
package anne.ANNEDARK;

import java.math.BigInteger;

public interface DarkPoolCrypto {
    
    // Bulletproof methods
    byte[] createPedersenCommitment(long amount, BigInteger blindingFactor);
    boolean verifyPedersenCommitment(byte[] commitment, long amount, BigInteger blindingFactor);
    byte[] generateRangeProof(long amount, BigInteger blindingFactor, byte[] commitment);
    boolean verifyRangeProof(byte[] proof, long amount, BigInteger blindingFactor, byte[] commitment);
    byte[] generateNullifier(byte[] commitment, BigInteger secret);
    
    // Merkle tree operations
    byte[] merkleHash(byte[] data);
    byte[] combineMerkleHashes(byte[] left, byte[] right);
    
    // Key derivation
    byte[] deriveDarkPoolSecret(byte[] masterKey);
    BigInteger deriveUserSecret(byte[] secret, Long txHash, String label);
    
    // Utility methods
    BigInteger generateSecureRandom(int bits);
    byte[] generateSecureRandomBytes(int size);
    /**
     * Proof creation takes the input, output and change commitments with their blinding factors
     * and amounts plus a nonce, whereas verification below receives no amounts or blinding
     * factors.
     */
    byte[] createTransactionProof(
        byte[] inputCommitment, BigInteger inputBlindingFactor, long inputAmount,
        byte[] outputCommitment, BigInteger outputBlindingFactor, long outputAmount,
        byte[] changeCommitment, BigInteger changeBlindingFactor, long changeAmount,
        BigInteger proofNonce
    );
    boolean verifyTransactionProof(
        byte[] inputCommitment, byte[] proof, 
        byte[] proofData, byte[] nullifier
    );
}
