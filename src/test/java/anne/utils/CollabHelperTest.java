package anne.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.TestDb;
import anne.peer.Peers;
import anne.db.tables.Anneid;
import anne.db.tables.Collab2;
import anne.db.tables.Collab3;
import anne.db.tables.records.AnneidRecord;
import anne.db.tables.records.Collab2Record;
import anne.db.tables.records.Collab3Record;

import brs.db.sql.Db;
import brs.db.sql.SqlStores;
import brs.services.impl.TimeServiceImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CollabHelperTest {

	private static final Collab2 C2 = Collab2.COLLAB2;

	@BeforeAll
	static void db() {
		TestDb.init();
		Peers.timeService = new TimeServiceImpl(); // as Peers.init wires it; the neuron and collab caches stamp entries with it
	}

	@Test
	void requestIsMinedThenApprovedKeepingItsHistory() {
		long txid = 9100L;
		long from = 9101L;
		long response = 9102L;
		// a pending request as insertCollab stores it (height -1 until mined)
		Db.useDSLContext(ctx -> {
			ctx.insertInto(C2, C2.TRANSACTION_ID, C2.HEIGHT, C2.LATEST, C2.FROM_NID, C2.TYPE, C2.RELN, C2.TO_TYPE, C2.TO_A,
					C2.COLLABORATOR, C2.STATUS_TEXT, C2.COLLAB_TYPE, C2.NID_OWNER)
					.values(txid, -1, true, from, (byte) 1, Consts.NID_AKA, (byte) 1, 9103L, 9104L, "p", CollabHelper.TYPE_COLLAB_ONLY, 9105L)
					.execute();
		});
		assertTrue(CollabHelper.collab_txidExists(txid));
		assertFalse(CollabHelper.collabStatusNotPending(txid));
		assertEquals(1, CollabHelper.getCollabsInvolvingDataNid(from));

		CollabHelper.updateCollabBlockHeight(txid, 100);
		// a lower height never moves it back
		CollabHelper.updateCollabBlockHeight(txid, 50);
		Db.useDSLContext(ctx -> {
			CollabHelper.updateCollab(ctx, txid, "a", response, 105);
		});

		assertTrue(CollabHelper.collabStatusNotPending(txid));
		assertEquals(0, CollabHelper.getCollabsInvolvingDataNid(from));
		Collab2Record latest = Db.useDSLContext(ctx -> CollabHelper.getCollabByTXID(ctx, txid));
		assertEquals("a", latest.getStatusText());
		assertEquals(Long.valueOf(response), latest.getStatusTxid());
		assertEquals(Integer.valueOf(100), latest.getHeight());

		// the pending states stay readable as historic rows
		Collab2Record minedPending = Db.useDSLContext(ctx -> ctx.selectFrom(C2)
				.where(C2.TRANSACTION_ID.eq(txid).and(C2.LATEST.eq(false)).and(C2.HEIGHT.eq(100))).fetchOne());
		assertEquals("p", minedPending.getStatusText());
		int rows = Db.useDSLContext(ctx -> ctx.fetchCount(C2, C2.TRANSACTION_ID.eq(txid)));
		assertEquals(3, rows);
	}

	@Test
	void firstReputationPointOfANewCollaboratorIsStored() {
		long collaborator = 9201L;
		Db.useDSLContext(ctx -> {
			ANNEIDHelper.incrimentAWVRep(ctx, collaborator, 110);
		});
		AnneidRecord air = Db.useDSLContext(ctx -> ctx.selectFrom(Anneid.ANNEID).where(Anneid.ANNEID.NID.eq(collaborator)).fetchOne());
		assertEquals(Integer.valueOf(1), air.getAwvRep());
	}

	@Test
	void bootRollbackMarksTheOlderCollabRecordLatestAgain() {
		Collab3 c3 = Collab3.COLLAB3;
		long txid = 9200L;
		// a mined record and a newer one still in the mempool, as a restart finds them
		Db.useDSLContext(ctx -> {
			ctx.insertInto(c3, c3.TRANSACTION_ID, c3.HEIGHT, c3.LATEST).values(txid, 5, false).values(txid, -1, true).execute();
		});
		Db.beginTransaction();
		try {
			Db.useDSLContext(ctx -> {
				RollbackHelper.boot_rollbackCollab3(new SqlStores(null), ctx, 7);
			});
			Db.commitTransaction();
		} finally {
			Db.endTransaction();
		}
		Collab3Record left = Db.useDSLContext(ctx -> ctx.selectFrom(c3).where(c3.TRANSACTION_ID.eq(txid)).fetchOne());
		assertEquals(Integer.valueOf(5), left.getHeight());
		assertTrue(left.getLatest());
	}

	@Test
	void globalLookupsMatchTheWholeTextOnly() {
		Collab3 c3 = Collab3.COLLAB3;
		long dateNid = 9300L;
		Db.useDSLContext(ctx -> {
			Long anbl_id = DBHelper.makeOrGetUniqueAmblStrID(ctx, "2026-12-19", dateNid, (byte) 1);
			NeuronHelper.insertNewNeuron_at_GRACE(3, ctx, dateNid, anbl_id, Consts.NID_DATE_GREGORIAN, Consts.NID_ANNE, 9301L, (byte) 1, (byte) 1, (byte) 1, (byte) 0, 0L, null, 0L, 0, null);
			DBHelperInternal.insertNodeRelon(ctx, null, 9302L, dateNid, (byte) 1, Consts.NID_INST, (byte) 1, Consts.NID_DATE_GREGORIAN, null, "test");
			ctx.insertInto(c3, c3.TRANSACTION_ID, c3.HEIGHT, c3.LATEST, c3.FROM_NID, c3.BE).values(9303L, 5, true, dateNid, Consts.NID_DATE_GREGORIAN).execute();
		});
		assertNotNull(Collab3Helper.getC3ByTextAndBe(Consts.NID_DATE_GREGORIAN, "2026-12-19"));
		assertNotNull(DBHelper.getNarrByTextAndBe(Consts.NID_DATE_GREGORIAN, "2026-12-19", Consts.NID_ANNE));
		// a shorter date inside the stored one is still free
		assertNull(Collab3Helper.getC3ByTextAndBe(Consts.NID_DATE_GREGORIAN, "2026-12-1"));
		assertNull(DBHelper.getNarrByTextAndBe(Consts.NID_DATE_GREGORIAN, "2026-12-1", Consts.NID_ANNE));
	}
}
