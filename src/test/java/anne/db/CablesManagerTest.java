package anne.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.TestDb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class CablesManagerTest {

	private static CablesManager freshManager(String name) throws Exception {
		try (Connection con = DriverManager.getConnection(TestDb.SERVER_URL, TestDb.USER, TestDb.PASSWORD);
				Statement st = con.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + name);
		}
		CablesManager cm = new CablesManager(TestDb.SERVER_URL, name, TestDb.USER, TestDb.PASSWORD);
		cm.init();
		return cm;
	}

	@Test
	void cableAndMessageAreStoredInTheirOwnDatabase() throws Exception {
		String name = "annedb_cables_test";
		CablesManager cm = freshManager(name);
		cm.insertCable("c1", "DIRECT_MESSAGE", "123", "meta", "nonce1", 1000L);
		cm.insertCableMsg("m1", "c1", "", "456", "dm_msg", null, "payload", "nonce2", 2000);
		try (Connection con = DriverManager.getConnection(TestDb.SERVER_URL + name, TestDb.USER, TestDb.PASSWORD);
				Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT nonce, last_message_at, last_message_sender_nid FROM cables WHERE cable_id = 'c1'")) {
			rs.next();
			assertEquals("nonce1", rs.getString(1));
			assertEquals(2000L, rs.getLong(2));
			assertEquals("456", rs.getString(3));
			st.execute("DROP DATABASE " + name);
		}
	}

	@Test
	void aParticipantIsStoredUnderTheCableIdItsCableHas() throws Exception {
		String name = "annedb_cables_test";
		CablesManager cm = freshManager(name);
		cm.insertCable("12466163984284870890", "DIRECT_MESSAGE", "123", "meta", "nonce1", 1000L);
		cm.insertParticipant("12466163984284870890", "456", "ACCEPTED");
		try (Connection con = DriverManager.getConnection(TestDb.SERVER_URL + name, TestDb.USER, TestDb.PASSWORD);
				Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT p.participant_nid FROM cable_participants p JOIN cables c ON c.cable_id = p.cable_id")) {
			rs.next();
			assertEquals("456", rs.getString(1));
			st.execute("DROP DATABASE " + name);
		}
	}
}
