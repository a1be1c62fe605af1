package anne.ANNEDARK;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class DarkPoolCryptoImplTest {

	@Test
	void aRangeProofIsMadeAndVerified() {
		DarkPoolCrypto crypto = new DarkPoolCryptoImpl();
		BigInteger blinding = BigInteger.valueOf(4242);
		byte[] commitment = crypto.createPedersenCommitment(5000L, blinding);

		byte[] proof = crypto.generateRangeProof(5000L, blinding, commitment);
		assertTrue(crypto.verifyRangeProof(proof, 5000L, blinding, commitment));
	}
}
