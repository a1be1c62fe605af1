package anne.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.ANNE;
import anne.TestDb;
import anne.db.WildManager;

import brs.util.Convert;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class WILDHandlersTest {

	private static JsonObject call(String json) throws Exception {
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getParameter") ? json : null);
		return new WILDHandlers().processRequest(req).getAsJsonObject();
	}

	private static boolean login(String user, String hash) throws Exception {
		return call("{\"action\":\"login\",\"username\":\"" + user + "\",\"password_hash\":\"" + hash + "\"}").get("success").getAsBoolean();
	}

	/** equal passwords are stored salted, so differently; new and earlier stored users log in with their password alone */
	@Test
	@SuppressWarnings("unchecked")
	void passwordsAreStoredSaltedAndEarlierUsersStillLogIn() throws Exception {
		String db = TestDb.NAME + "_wild";
		try (Connection con = DriverManager.getConnection(TestDb.SERVER_URL, TestDb.USER, TestDb.PASSWORD); Statement st = con.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + db);
		}
		WildManager wm = new WildManager(TestDb.SERVER_URL, db, TestDb.USER, TestDb.PASSWORD);
		wm.init();
		Field wild = ANNE.class.getDeclaredField("wildM");
		wild.setAccessible(true);
		Field sessions = WILDHandlers.class.getDeclaredField("sessions");
		sessions.setAccessible(true);
		wild.set(null, wm);
		((Map<String, WILDHandlers.Session>) sessions.get(null)).put("admintoken", new WILDHandlers.Session("admintoken", "123"));
		try {
			for (String user : new String[] { "alice", "bob" }) {
				JsonObject reply = call("{\"action\":\"createUser\",\"token\":\"admintoken\",\"username\":\"" + user
						+ "\",\"password_hash\":\"h1\",\"ghost_nid\":\"" + user + "_ghost_nid\"}");
				assertTrue(reply.get("success").getAsBoolean(), reply.toString());
			}
			String oldStyle = Convert.toHexString(MessageDigest.getInstance("SHA-256").digest(Convert.toBytes("h3")));
			try (Connection con = wm.getDBConnection(); Statement st = con.createStatement()) {
				st.execute("INSERT INTO wild_users (username, password_hash) VALUES ('carol', '" + oldStyle + "')");
				ResultSet rs = st.executeQuery("SELECT password_hash FROM wild_users WHERE username IN ('alice', 'bob')");
				rs.next();
				String alice = rs.getString(1);
				rs.next();
				assertNotEquals(alice, rs.getString(1));
			}
			assertTrue(login("alice", "h1"));
			assertEquals(false, login("alice", "h3"));
			assertTrue(login("carol", "h3"));
			assertEquals(false, login("carol", "h1"));
		} finally {
			wild.set(null, null);
			((Map<String, WILDHandlers.Session>) sessions.get(null)).remove("admintoken");
		}
	}
}
