package anne.db;

import static anne.db.tables.Neurons.NEURONS;
import static anne.db.tables.Relons.RELONS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import anne.TestDb;
import anne.db.tables.Anbl;
import anne.db.tables.Naplex;
import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import brs.db.sql.Db;

import org.jooq.DSLContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Writes and reads neurons and relons with the jOOQ statements of NeuronHelper and DBHelper(Internal). */
class HypergraphDbTest {

	@BeforeAll
	static void setUp() {
		TestDb.init();
	}

	// the insert of NeuronHelper.insertNewNeuron_at_VALIDATE
	private static NeuronsRecord insertNeuron(DSLContext ctx, Long nid, Long anbl_id, int height) {
		return ctx.insertInto(NEURONS, NEURONS.NID, NEURONS.HEIGHT, NEURONS.ANBL_ID, NEURONS.BE, NEURONS.OWNED_BY, NEURONS.SPONSORED_BY, NEURONS.ORIGIN, NEURONS.NTYPE, NEURONS.LATEST, NEURONS.IS_ACTIVE, NEURONS.FREEZE, NEURONS.PREV_ANNEX_PRICE, NEURONS.PREV_ANNEX_HASH, NEURONS.BOOSTIES, NEURONS.PRICE_LVL, NEURONS.SPAWNER_TXID, NEURONS.CONFIRMED)
				.values(nid, height, anbl_id, 7L, 8L, 9L, (byte) 1, (byte) 1, true, (byte) 1, (byte) 0, 0L, null, 0L, 0, null, (byte) 0)
				.onConflictDoNothing()
				.returning()
				.fetchAny();
	}

	@Test
	void neuronInsertIgnoresDuplicateAndKeepsHistory() {
		Db.useDSLContext(ctx -> {
			NeuronsRecord nr = insertNeuron(ctx, 11L, null, -1);
			assertNotNull(nr);
			assertEquals(Boolean.TRUE, nr.getLatest());
			assertNull(insertNeuron(ctx, 11L, null, -1), "a duplicate is skipped and gives no record");

			// NeuronHelper.insertHistoricFromExisting: a latest=false copy at the same height, then the latest row moves on
			ctx.update(NEURONS).set(NEURONS.HEIGHT, 5).where(NEURONS.NID.eq(11L)).execute();
			ctx.insertInto(NEURONS, NEURONS.NID, NEURONS.HEIGHT, NEURONS.LATEST, NEURONS.BE).values(11L, 5, false, 7L)
					.onConflictDoNothing().execute();
			// update ... returning (NeuronHelper) must not fail; MariaDB has no UPDATE RETURNING
			ctx.update(NEURONS).set(NEURONS.HEIGHT, 6).where(NEURONS.NID.eq(11L).and(NEURONS.LATEST.eq(true))).returning().fetchAny();
		});
		assertEquals(2, (int) Db.useDSLContext(ctx -> ctx.fetchCount(NEURONS, NEURONS.NID.eq(11L))));
		// DBHelper.getNeuronFromDBOnly
		NeuronsRecord latest = Db.useDSLContext(ctx -> ctx.selectFrom(NEURONS)
				.where(NEURONS.NID.eq(11L).and(NEURONS.LATEST.eq(true).and(NEURONS.IS_ACTIVE.eq((byte) 1)))).fetchAny());
		assertEquals(6, latest.getHeight());
		assertEquals(1, (int) Db.useDSLContext(ctx -> ctx.fetchCount(Naplex.NAPLEX, Naplex.NAPLEX.NID.eq(11L))));
	}

	@Test
	void relonIsWrittenAndReadWithItsNeuronName() {
		Db.useDSLContext(ctx -> {
			// DBHelper.makeOrGetUniqueAmblStrID: a new string gets an AUTO_INCREMENT id
			ctx.insertInto(Anbl.ANBL, Anbl.ANBL.ANBLSTR).values("paris").execute();
			Long anbl_id = ctx.lastID().longValue();
			insertNeuron(ctx, 21L, anbl_id, 3);
			// DBHelperInternal.insertNodeRelon
			int result = ctx.insertInto(RELONS)
					.columns(RELONS.TRANSACTION_ID, RELONS.FROM_NID, RELONS.TYPE, RELONS.RELN,
							RELONS.TO_TYPE, RELONS.TO_A, RELONS.TO_S, RELONS.HEIGHT, RELONS.HG_DEPENDENCY_TXID)
					.values(500L, 21L, (byte) 1, 30L, (byte) 1, 40L, null, -1, null)
					.onConflictDoNothing()
					.execute();
			assertEquals(1, result);
			assertEquals(0, ctx.insertInto(RELONS).columns(RELONS.TRANSACTION_ID, RELONS.FROM_NID, RELONS.TYPE, RELONS.RELN)
					.values(500L, 21L, (byte) 1, 31L).onConflictDoNothing().execute());
		});
		// DBHelper.getRelon(txid)
		RelonsRecord rr = Db.useDSLContext(ctx -> ctx.selectFrom(RELONS).where(RELONS.TRANSACTION_ID.eq(500L)).fetchOne());
		assertEquals(30L, rr.getReln());
		assertEquals((byte) 0, rr.getRorigin());
		assertNotNull(rr.getFirstseenTis());
		// NeuronLocation.getNamedLocation style read of the narr view: relon + its neuron + the neuron's name
		NarrRecord n = Db.useDSLContext(ctx -> ctx.selectFrom(Narr.NARR)
				.where(Narr.NARR.TYPE.eq((byte) 1)).and(Narr.NARR.TEXT.equalIgnoreCase("PARIS")).fetchAny());
		assertEquals(500L, n.getTransactionId());
		assertEquals(8L, n.getOwnedBy());
		assertEquals(7L, n.getBe());
	}
}
