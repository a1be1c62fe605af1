package anne.AnnePeerStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.net.NetworkParametersAnne;

import annej.crypto.AnneCrypto;

import brs.util.Convert;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class remote_adminTest {

	private static final AnneCrypto ac = AnneCrypto.getInstance();
	private static final String SECRET = "remote admin test passphrase";
	private static final String NID = Long.toUnsignedString(ac.getAddressFromPassphrase(SECRET).getSignedLongId());

	@BeforeAll
	static void params() {
		new NetworkParametersAnne(); // the instance vetCmd logs to
	}

	private static String sign(String msg) {
		return Convert.toHexString(ac.sign(Convert.toBytes(msg), SECRET));
	}

	/** a command passes only with a signature over the command itself, not with the proof (nid + cmdid) a rights check sends */
	@Test
	void aSignatureHoldsOnlyForTheCommandItNames() {
		remote_admin ra = new remote_admin(new String[] { NID, "CLEARBL", "REBOOT", "POPOFF-2" });
		ra.publicKey = ac.getPublicKey(SECRET);
		JsonObject popoff = new JsonObject();
		popoff.addProperty("popoff_blocks", 1);

		assertEquals("bad signature in REBOOT of remote admin request", ra.vetCmd(null, new JsonObject(), "REBOOT", sign(NID + "6a1f0c9e2b7d4e53"), "6a1f0c9e2b7d4e53"));
		assertEquals("bad signature in POPOFF of remote admin request", ra.vetCmd(null, popoff, "POPOFF", sign(NID + "b1c9e2b7d4e53a07"), "c9e2b7d4e53a07"));
		assertEquals("", ra.vetCmd(null, new JsonObject(), "REBOOT", sign(NID + "REBOOT" + "0d3c5a7e9f1b2468"), "0d3c5a7e9f1b2468"));
	}
}
