package anne.ANNEDARK;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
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

	@Test
	void theBlindingGeneratorIsNotTheLabelHashTimesG() throws Exception {
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		byte[] seed = "ANNE-DarkPool-NUMS-H-v1.0".getBytes();
		for (int i = 0; i < 1000; i++) {
			seed = sha256.digest(seed);
		}
		X9ECParameters curve = CustomNamedCurves.getByName("curve25519");
		byte[] labelHashTimesG = curve.getG().multiply(new BigInteger(1, seed).mod(curve.getN())).getEncoded(true);

		// a commitment to 0 with blinding 1 is H itself
		byte[] h = new DarkPoolCryptoImpl().createPedersenCommitment(0L, BigInteger.ONE);
		assertFalse(Arrays.equals(labelHashTimesG, h));
	}
}
