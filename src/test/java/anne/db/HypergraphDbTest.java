package anne.db;

import static anne.db.tables.Neurons.NEURONS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import anne.ANNE;
import anne.BlockchainImpl;
import anne.TestDb;
import anne.db.tables.Anblelons;
import anne.db.tables.Naplex;
import anne.db.tables.Narr;
import anne.db.tables.RelonsPayment;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.peer.Peers;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.NeuronHelper;
import brs.db.sql.Db;
import brs.services.impl.TimeServiceImpl;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Neurons and relons written and read by the node's own DB helpers, through Db. */
class HypergraphDbTest {

	@BeforeAll
	static void setUp() {
		TestDb.init();
		Peers.timeService = new TimeServiceImpl(); // the neuron cache stamps its entries with it
	}

	@Test
	void neuronIsWrittenOnceAndKeepsItsHistory() {
		Db.useDSLContext(ctx -> {
			NeuronHelper.insertNewNeuron_at_GRACE(3, ctx, 11L, null, 7L, 8L, 9L, (byte) 1, (byte) 1, (byte) 1, (byte) 0, 0L, null, 0L, 0, null);
			// a second insert of the same neuron is skipped by the key
			NeuronHelper.insertNewNeuron_at_GRACE(3, ctx, 11L, null, 7L, 8L, 9L, (byte) 1, (byte) 1, (byte) 1, (byte) 0, 0L, null, 0L, 0, null);
		});
		NeuronsRecord nr = DBHelper.getNeuronFromDBOnly(11L);
		assertEquals(3, nr.getHeight());
		assertEquals((byte) 1, nr.getConfirmed());
		Db.useDSLContext(ctx -> {
			// a change keeps the old state as a latest=false copy at the same height
			NeuronHelper.insertHistoricFromExisting(ctx, nr);
			ctx.update(NEURONS).set(NEURONS.HEIGHT, 6).where(NEURONS.NID.eq(11L).and(NEURONS.LATEST.eq(true))).execute();
		});
		assertEquals(2, (int) Db.useDSLContext(ctx -> ctx.fetchCount(NEURONS, NEURONS.NID.eq(11L))));
		assertEquals(6, DBHelper.getNeuronFromDBOnly(11L).getHeight());
		assertEquals(1, (int) Db.useDSLContext(ctx -> ctx.fetchCount(Naplex.NAPLEX, Naplex.NAPLEX.NID.eq(11L))));
	}

	@Test
	void relonIsWrittenAndReadWithItsNeuronName() {
		Db.useDSLContext(ctx -> {
			Long anbl_id = DBHelper.makeOrGetUniqueAmblStrID(ctx, "paris", 21L, (byte) 1);
			NeuronHelper.insertNewNeuron_at_GRACE(3, ctx, 21L, anbl_id, 7L, 8L, 9L, (byte) 1, (byte) 1, (byte) 1, (byte) 0, 0L, null, 0L, 0, null);
			DBHelperInternal.insertNodeRelon(ctx, null, 500L, 21L, (byte) 1, 30L, (byte) 1, 40L, null, "test");
		});
		RelonsRecord rr = DBHelper.getRelon(500L);
		assertEquals(30L, rr.getReln());
		assertEquals(-1, rr.getHeight());
		assertEquals((byte) 0, rr.getRorigin());
		assertNotNull(rr.getFirstseenTis());
		// narr: the relon with its from-neuron and that neuron's name (read as NeuronLocation.getNamedLocation does)
		NarrRecord n = Db.useDSLContext(ctx -> ctx.selectFrom(Narr.NARR)
				.where(Narr.NARR.TYPE.eq((byte) 1)).and(Narr.NARR.TEXT.equalIgnoreCase("PARIS")).fetchAny());
		assertEquals(500L, n.getTransactionId());
		assertEquals(8L, n.getOwnedBy());
		assertEquals(7L, n.getBe());
	}

	@Test
	void minedPaymentRelonKeepsItsAnnies() {
		// as InternalPayment.doBlockRewardAndFees logs a block reward
		Db.useDSLContext(ctx -> {
			DBHelperInternal.insertMININGNodeRelon_withAnnies(ctx, 4, null, 600L, 21L, (byte) 17, 30L, (byte) 1, 40L, "", 500L);
		});
		assertEquals(500L, Db.useDSLContext(ctx -> ctx.selectFrom(RelonsPayment.RELONS_PAYMENT)
				.where(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID.eq(600L)).fetchOne()).getAnnies());
	}

	@Test
	void boostiesAreAddedToTheNeuronsOwn() throws Exception {
		Field bc = ANNE.class.getDeclaredField("blockchain");
		bc.setAccessible(true);
		bc.set(null, new BlockchainImpl()); // an empty chain: the next height is 1
		try {
			Db.useDSLContext(ctx -> {
				NeuronHelper.insertNewNeuron_at_GRACE(3, ctx, 31L, null, 7L, 8L, 9L, (byte) 1, (byte) 1, (byte) 1, (byte) 0, 0L, null, 7L, 0, null);
				NeuronHelper.incrimentBoosties(ctx, 31L, 5L);
			});
		} finally {
			bc.set(null, null);
		}
		assertEquals(12L, DBHelper.getNeuronFromDBOnly(31L).getBoosties());
	}

	@Test
	void anblelonsOfPairsWithEqualSumsAreBothKept() throws Exception {
		Anblelons e = Anblelons.ANBLELONS;
		long a1 = Db.useDSLContext(ctx -> DBHelper.makeOrGetUniqueAmblStrID(ctx, "alpha", 7000L, (byte) 1));
		long a2 = Db.useDSLContext(ctx -> DBHelper.makeOrGetUniqueAmblStrID(ctx, "beta", 7100L, (byte) 1));
		// anbl a1 with this nid has the same sum as anbl a2 with nid 7100
		long nid = 7100L + a2 - a1;
		Db.useDSLContext(ctx -> DBHelper.makeOrGetUniqueAmblStrID(ctx, "alpha", nid, (byte) 1));
		assertEquals(1, (int) Db.useDSLContext(ctx -> ctx.fetchCount(e, e.ANBL_ID.eq(a1).and(e.NID.eq(nid)))));

		// a link stored under the sum key before is moved to the new key, so linking it again adds no row
		Db.useDSLContext(ctx -> {
			ctx.insertInto(e, e.ANBLELONS_ID, e.ANBL_ID, e.NID).values(Conversions.getSeededLongFromString(a2 + 7200L + ""), a2, 7200L).execute();
		});
		String rekey = new String(getClass().getResourceAsStream("/db/migration/V2__anblelons_key.sql").readAllBytes(), StandardCharsets.UTF_8);
		Db.useDSLContext(ctx -> ctx.execute(rekey));
		Db.useDSLContext(ctx -> DBHelper.makeOrGetUniqueAmblStrID(ctx, "beta", 7200L, (byte) 1));
		assertEquals(1, (int) Db.useDSLContext(ctx -> ctx.fetchCount(e, e.ANBL_ID.eq(a2).and(e.NID.eq(7200L)))));
	}
}
