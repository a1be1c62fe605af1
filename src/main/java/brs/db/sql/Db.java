package brs.db.sql;

import anne.props.Props;
import brs.db.store.Dbs;
import brs.props.PropertyService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.flywaydb.core.Flyway;
import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.exception.DataAccessException;
import org.jooq.impl.DSL;
import org.mariadb.jdbc.MariaDbPoolDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The node database (MariaDB): a connection pool, jOOQ contexts on it and one transaction per thread.
 * Outside a transaction every call takes a pooled connection in auto-commit mode; between
 * beginTransaction and endTransaction the calls of that thread share its transaction's connection.
 */
public final class Db {

	private static final Logger logger = LoggerFactory.getLogger(Db.class);

	private static MariaDbPoolDataSource dataSource;
	private static Dbs dbs;
	private static final ThreadLocal<Connection> localConnection = new ThreadLocal<>();
	/** How many beginTransaction calls of the thread are nested inside its open transaction. */
	private static final ThreadLocal<Integer> nested = ThreadLocal.withInitial(() -> 0);

	private Db() {
	}

	/** Opens the database named by the node settings and applies the migrations under db/migration. */
	public static void init(PropertyService propertyService) {
		init(propertyService.getString(Props.DB_URL), propertyService.getString(Props.DB_USERNAME),
				propertyService.getString(Props.DB_PASSWORD));
	}

	/** Opens the database at url (jdbc:mariadb://host:port/name) and applies the migrations. */
	public static synchronized void init(String url, String username, String password) {
		shutdown();
		try {
			// the driver's pool keeps 8 connections unless the URL says otherwise; the node runs more threads
			// user and password first: the pool opens its connections when the URL is set
			MariaDbPoolDataSource ds = new MariaDbPoolDataSource();
			ds.setUser(username);
			ds.setPassword(password);
			ds.setUrl(url.contains("maxPoolSize") ? url : url + (url.contains("?") ? "&" : "?") + "maxPoolSize=32");
			Flyway.configure().dataSource(ds).locations("classpath:db/migration").load().migrate();
			dataSource = ds;
			dbs = new SqlDbs();
			logger.info("Database {} is ready", url);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot open database " + url, e);
		}
	}

	public static synchronized void shutdown() {
		if (dataSource != null) {
			dataSource.close();
			dataSource = null;
		}
	}

	private static Connection getConnection() throws SQLException {
		Connection con = localConnection.get();
		if (con != null) {
			return con;
		}
		if (dataSource == null) {
			throw new IllegalStateException("Db.init has not been called");
		}
		con = dataSource.getConnection();
		con.setAutoCommit(true);
		return con;
	}

	private static void releaseConnection(Connection con) {
		if (con != null && con != localConnection.get()) {
			try {
				con.close();
			} catch (SQLException e) {
				logger.warn("closing a connection failed", e);
			}
		}
	}

	public static <T> T useDSLContext(Function<DSLContext, T> function) {
		Connection con = null;
		try {
			con = getConnection();
			return function.apply(DSL.using(con, SQLDialect.MARIADB));
		} catch (SQLException e) {
			throw new DataAccessException(e.toString(), e);
		} finally {
			releaseConnection(con);
		}
	}

	@SafeVarargs
	public static void useDSLContext(Consumer<DSLContext>... consumers) {
		useDSLContext(ctx -> {
			for (Consumer<DSLContext> consumer : consumers) {
				consumer.accept(ctx);
			}
			return null;
		});
	}

	public static <T> T useConnection(Function<Connection, T> function) {
		Connection con = null;
		try {
			con = getConnection();
			return function.apply(con);
		} catch (SQLException e) {
			throw new DataAccessException(e.toString(), e);
		} finally {
			releaseConnection(con);
		}
	}

	public static Dbs getDbsByDatabaseType() {
		return dbs;
	}

	public static boolean isInTransaction() {
		return localConnection.get() != null;
	}

	/** A begin inside the thread's open transaction joins it; commit and rollback act on the shared one. */
	public static void beginTransaction() {
		if (isInTransaction()) {
			nested.set(nested.get() + 1);
			return;
		}
		try {
			Connection con = getConnection();
			con.setAutoCommit(false);
			localConnection.set(con);
		} catch (SQLException e) {
			throw new DataAccessException(e.toString(), e);
		}
	}

	public static void commitTransaction() {
		Connection con = localConnection.get();
		if (con == null) {
			throw new IllegalStateException("Not in transaction");
		}
		try {
			con.commit();
		} catch (SQLException e) {
			throw new DataAccessException(e.toString(), e);
		}
	}

	public static void rollbackTransaction() {
		Connection con = localConnection.get();
		if (con == null) {
			throw new IllegalStateException("Not in transaction");
		}
		try {
			con.rollback();
		} catch (SQLException e) {
			throw new DataAccessException(e.toString(), e);
		}
	}

	/** Closes the thread's transaction; work not committed by then is rolled back. A nested end leaves it open. */
	public static void endTransaction() {
		Connection con = localConnection.get();
		if (con == null) {
			return;
		}
		if (nested.get() > 0) {
			nested.set(nested.get() - 1);
			return;
		}
		localConnection.remove();
		try {
			con.rollback();
			con.setAutoCommit(true);
		} catch (SQLException e) {
			logger.warn("ending a transaction failed", e);
		} finally {
			releaseConnection(con);
		}
	}
}
