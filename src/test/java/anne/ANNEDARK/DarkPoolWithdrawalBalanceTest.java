package anne.ANNEDARK;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

// deposit, then withdraw part of it, as DarkPoolWithdrawalTest.main does
class DarkPoolWithdrawalBalanceTest {

	@Test
	void registeringAgainKeepsTheBalanceLeftAfterAWithdrawal() {
		DarkPoolCrypto crypto = new DarkPoolCryptoImpl();
		DarkPoolWithdrawal pool = new DarkPoolWithdrawal();
		BigInteger blinding = BigInteger.valueOf(12345);
		byte[] commitment = crypto.createPedersenCommitment(1_000_000L, blinding);
		pool.registerCommitment(commitment, 1_000_000L, "user123");

		DarkPoolWithdrawal.WithdrawalProof proof = pool.createWithdrawalProof(
				commitment, 500_000L, blinding, BigInteger.valueOf(777), "ANNE-USER-ADDRESS-12345", 500L);
		assertTrue(pool.processWithdrawal(proof).success);

		pool.registerCommitment(commitment, 1_000_000L, "user123");
		assertEquals(500_000L, pool.getCommitmentBalance(commitment));
	}

	@Test
	void theRestIsWithdrawnWithTheSameSecretAfterAPartialWithdrawal() {
		DarkPoolCrypto crypto = new DarkPoolCryptoImpl();
		DarkPoolWithdrawal pool = new DarkPoolWithdrawal();
		BigInteger blinding = BigInteger.valueOf(12345);
		BigInteger secret = BigInteger.valueOf(777);
		byte[] commitment = crypto.createPedersenCommitment(1_000_000L, blinding);
		pool.registerCommitment(commitment, 1_000_000L, "user123");

		DarkPoolWithdrawal.WithdrawalProof first = pool.createWithdrawalProof(
				commitment, 500_000L, blinding, secret, "ANNE-USER-ADDRESS-12345", 500L);
		assertTrue(pool.processWithdrawal(first).success);
		DarkPoolWithdrawal.WithdrawalProof rest = pool.createWithdrawalProof(
				commitment, 500_000L, blinding, secret, "ANNE-USER-ADDRESS-12345", 500L);
		assertTrue(pool.processWithdrawal(rest).success);
		assertEquals(0L, pool.getCommitmentBalance(commitment));
		assertFalse(pool.processWithdrawal(first).success);
	}
}
