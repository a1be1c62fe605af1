package brs.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.TestDb;
import anne.db.tables.Relons;
import brs.db.sql.Db;
import brs.db.sql.SqlStores;
import brs.db.store.Stores;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DbTest {

	@BeforeAll
	static void setUp() {
		TestDb.init();
	}

	@Test
	void migrationLoadsOnEmptyDatabase() {
		assertEquals(Boolean.TRUE, Db.useDSLContext(ctx -> ctx.fetchValue(
				"SELECT success FROM flyway_schema_history WHERE version = '1'", Boolean.class)));
		// every table and view of the jOOQ schema exists and can be read
		for (org.jooq.Table<?> table : anne.db.DefaultSchema.DEFAULT_SCHEMA.getTables()) {
			Db.useDSLContext(ctx -> ctx.selectFrom(table).limit(1).fetch());
		}
	}

	@Test
	void rollbackLeavesNoRowAndCommitKeepsOne() {
		Relons R = Relons.RELONS;
		Db.beginTransaction();
		try {
			Db.useDSLContext(ctx -> {
				ctx.insertInto(R, R.TRANSACTION_ID, R.FROM_NID, R.TYPE, R.RELN, R.HEIGHT).values(101L, 1L, (byte) 2, 3L, 5).execute();
			});
			Db.rollbackTransaction();
			Db.useDSLContext(ctx -> {
				ctx.insertInto(R, R.TRANSACTION_ID, R.FROM_NID, R.TYPE, R.RELN, R.HEIGHT).values(102L, 1L, (byte) 2, 3L, 5).execute();
			});
			Db.commitTransaction();
			Db.useDSLContext(ctx -> {
				ctx.insertInto(R, R.TRANSACTION_ID, R.FROM_NID, R.TYPE, R.RELN, R.HEIGHT).values(103L, 1L, (byte) 2, 3L, 5).execute();
			});
		} finally {
			Db.endTransaction();
		}
		assertNull(Db.useDSLContext(ctx -> ctx.selectFrom(R).where(R.TRANSACTION_ID.eq(101L)).fetchAny()));
		assertEquals(1, (int) Db.useDSLContext(ctx -> ctx.fetchCount(R, R.TRANSACTION_ID.eq(102L))));
		// not committed before endTransaction: gone
		assertEquals(0, (int) Db.useDSLContext(ctx -> ctx.fetchCount(R, R.TRANSACTION_ID.eq(103L))));
	}

	/** The boot repair's pattern: a job with its own begin/commit/end runs inside an open transaction. */
	@Test
	void nestedTransactionRunsInsideTheOuter() {
		Relons R = Relons.RELONS;
		Stores stores = new SqlStores(null);
		stores.beginTransaction();
		try {
			stores.beginTransaction();
			try {
				Db.useDSLContext(ctx -> {
					ctx.insertInto(R, R.TRANSACTION_ID, R.FROM_NID, R.TYPE, R.RELN, R.HEIGHT).values(201L, 1L, (byte) 2, 3L, 5).execute();
				});
				stores.commitTransaction();
			} finally {
				stores.endTransaction();
			}
			assertTrue(Db.isInTransaction());
			Db.useDSLContext(ctx -> {
				ctx.insertInto(R, R.TRANSACTION_ID, R.FROM_NID, R.TYPE, R.RELN, R.HEIGHT).values(202L, 1L, (byte) 2, 3L, 5).execute();
			});
			stores.commitTransaction();
		} finally {
			stores.endTransaction();
		}
		assertFalse(Db.isInTransaction());
		assertEquals(2, (int) Db.useDSLContext(ctx -> ctx.fetchCount(R, R.TRANSACTION_ID.in(201L, 202L))));
	}
}
