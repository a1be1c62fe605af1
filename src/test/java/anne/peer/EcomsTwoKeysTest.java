package anne.peer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.ANNE;
import anne.BlockchainImpl;
import anne.BlockchainProcessorImpl;
import anne.TestDb;
import anne.db.CablesManager;
import anne.net.NetworkParametersAnne;
import anne.net.NetworkParametersAnneBase;
import annej.crypto.AnneCrypto;
import annej.entity.EncryptedMessage;

import brs.db.sql.SqlStores;
import brs.services.impl.TimeServiceImpl;
import brs.unconfirmedtransactions.UnconfirmedTransactionStoreImpl;
import brs.util.Convert;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** An ecoms DM between two annodes with their own keys: the receiver reads it with its own seed and stores it. */
class EcomsTwoKeysTest {

	private static final String SENDER = "ecoms test sender passphrase";
	private static final String RECEIVER = "ecoms test receiver passphrase";

	private static void set(Class<?> c, Object target, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	@Test
	@SuppressWarnings("unchecked")
	void dmFromAnotherKeyIsDecryptedWithThisNodesSeedAndStored() throws Exception {
		TestDb.init();
		TimeServiceImpl ts = new TimeServiceImpl();
		set(ANNE.class, null, "blockchainProcessor", new BlockchainProcessorImpl(null, new BlockchainImpl(), null, null, null,
				null, ts, new SqlStores(new UnconfirmedTransactionStoreImpl(ts)), null));
		String cablesDb = TestDb.NAME + "_cables";
		try (Connection con = DriverManager.getConnection(TestDb.SERVER_URL, TestDb.USER, TestDb.PASSWORD);
				Statement st = con.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + cablesDb);
		}
		CablesManager cm = new CablesManager(TestDb.SERVER_URL, cablesDb, TestDb.USER, TestDb.PASSWORD);
		cm.init();
		set(ANNE.class, null, "cablesM", cm);
		NetworkParametersAnneBase npab = new NetworkParametersAnne();
		AnneCrypto ac = AnneCrypto.getInstance();
		String senderNid = Long.toUnsignedString(ac.getAddressFromPassphrase(SENDER).getSignedLongId());
		String receiverNid = Long.toUnsignedString(ac.getAddressFromPassphrase(RECEIVER).getSignedLongId());
		Field seeds = NetworkParametersAnneBase.class.getDeclaredField("annode_seeds");
		seeds.setAccessible(true);
		((Map<String, String>) seeds.get(npab)).put(receiverNid, RECEIVER); // the receiver holds only its own seed
		try {
			// what ANNECABLES_headless sends: the message, encrypted by the sender for the receiver's key
			JsonObject msg = new JsonObject();
			msg.addProperty("ecomtype", "ECABLES");
			msg.addProperty("cableMsgType", "dm_msg");
			msg.addProperty("cableID", "11");
			msg.addProperty("cableMsgID", "12");
			msg.addProperty("replyToID", "0");
			msg.addProperty("cableMsgSubType", "THEM");
			msg.addProperty("senderNid", senderNid);
			msg.addProperty("text", "hello");
			EncryptedMessage em = ac.encryptTextMessage(msg.toString(), ac.getPrivateKey(SENDER), ac.getPublicKey(RECEIVER), 22);
			JsonObject payload = new JsonObject();
			payload.addProperty("data_string", Convert.toHexString(em.getData()));
			payload.addProperty("nonce_string", Convert.toHexString(em.getNonce()));
			payload.addProperty("from_pubkey", Convert.toHexString(ac.getPublicKey(SENDER)));
			payload.addProperty("encrypted_for_nid", receiverNid);
			payload.addProperty("encrypted_by_nid", senderNid);
			JsonObject request = new JsonObject();
			request.add("payload_jo", payload);
			request.addProperty("encrypted_by_nid", senderNid);

			JsonObject answer = new Ecoms().processRequest(request, null).getAsJsonObject();

			assertEquals("received", answer.get("status").getAsString());
			try (Connection con = DriverManager.getConnection(TestDb.SERVER_URL + cablesDb, TestDb.USER, TestDb.PASSWORD);
					Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("SELECT cable_id, sender_nid, nonce FROM cable_msg WHERE cable_msg_id = '12'")) {
				assertEquals(true, rs.next(), "the receiver stored the message");
				assertEquals("11", rs.getString(1));
				assertEquals(senderNid, rs.getString(2));
				assertEquals(Convert.toHexString(em.getNonce()), rs.getString(3));
				st.execute("DROP DATABASE " + cablesDb);
			}
		} finally {
			set(ANNE.class, null, "blockchainProcessor", null);
			set(ANNE.class, null, "cablesM", null);
		}
	}
}
