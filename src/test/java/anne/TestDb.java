package anne;

import brs.db.sql.Db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Test helper: (re)creates the empty database annedb_test on the local MariaDB (127.0.0.1:3306,
 * user anne/anne) and opens brs.db.sql.Db on it with the migrations applied. Every call starts
 * from an empty database.
 */
public final class TestDb {

	public static final String SERVER_URL = "jdbc:mariadb://127.0.0.1:3306/";
	public static final String NAME = "annedb_test";
	public static final String URL = SERVER_URL + NAME;
	public static final String USER = "anne";
	public static final String PASSWORD = "anne";

	private TestDb() {
	}

	public static synchronized void init() {
		Db.shutdown();
		try (Connection con = DriverManager.getConnection(SERVER_URL, USER, PASSWORD);
				Statement st = con.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + NAME);
			st.execute("CREATE DATABASE IF NOT EXISTS " + NAME + " CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_520_ci");
		} catch (SQLException e) {
			throw new IllegalStateException("cannot create " + NAME + " on " + SERVER_URL, e);
		}
		Db.init(URL, USER, PASSWORD);
	}
}
