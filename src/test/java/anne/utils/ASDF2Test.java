package anne.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import anne.TestDb;
import anne.db.tables.Neurons;
import anne.db.tables.Relons;
import anne.peer.Peers;

import brs.db.sql.Db;
import brs.services.impl.TimeServiceImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ASDF2Test {

	private static final Relons R = Relons.RELONS;

	@BeforeAll
	static void db() {
		TestDb.init();
		Peers.timeService = new TimeServiceImpl(); // as Peers.init wires it; the neuron cache stamps entries with it
	}

	@Test
	void takeIsLoadedAgainstTheMakeOfferItNames() {
		long asdf = 9400L;
		long make = 9401L;
		long take = 9402L;
		Db.useDSLContext(ctx -> {
			ctx.insertInto(Neurons.NEURONS, Neurons.NEURONS.NID, Neurons.NEURONS.HEIGHT, Neurons.NEURONS.IS_ACTIVE, Neurons.NEURONS.FREEZE)
					.values(asdf, 10, (byte) 1, (byte) 1).execute();
			// make and take as ASDFMakeYesNoRiskTx and ASDFTakeYesNoRiskTx store them: sys msg dimension, to type NUMBER
			ctx.insertInto(R, R.TRANSACTION_ID, R.FROM_NID, R.TYPE, R.RELN, R.TO_TYPE, R.TO_A, R.TO_S, R.HEIGHT, R.ANNIES, R.RELON_SPONSOR)
					.values(make, asdf, (byte) 7, Consts2.NID_ASDF_MAKE_YES, (byte) 4, 50000L, "50000", 11, 1000000L, 9403L)
					.values(take, asdf, (byte) 7, Consts2.NID_ASDF_TAKE_YES, (byte) 4, make, Long.toString(make), 12, 200000L, 9404L)
					.execute();
		});
		ASDF2 asdfOBJ = new ASDF2(asdf);
		Db.useDSLContext(ctx -> {
			asdfOBJ.loadASDF2Details(ctx);
		});
		MakeTakePair mtp = asdfOBJ.asdf_make_yes_risk.get(make);
		assertNotNull(mtp);
		assertEquals(1, mtp.narr_of_takes.size());
		assertEquals(Long.valueOf(take), mtp.txid_of_take);
	}

	@Test
	void unknownNidIsAnInvalidASDF() {
		ASDF2 asdfOBJ = new ASDF2(9500L);
		Db.useDSLContext(ctx -> {
			asdfOBJ.loadASDF2Details(ctx);
		});
		assertFalse(asdfOBJ.bVALID);
	}
}
