package anne.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.TestDb;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnne;
import anne.peer.Peers;

import brs.db.sql.Db;
import brs.services.impl.TimeServiceImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ANNEValidationTest {

	@BeforeAll
	static void db() {
		TestDb.init();
		Peers.timeService = new TimeServiceImpl(); // the neuron cache stamps its entries with it
		new NetworkParametersAnne(); // the grace window logs through the network parameters
	}

	@Test
	void hanaiGraceIsOnlyForTheFormerOwner() {
		long asset = 9401L;
		long formerOwner = 9402L;
		long stranger = 9403L;
		// a HANAI_OUT record on the asset at the current height: the grace window is open
		Db.useDSLContext(ctx -> {
			NeuronHelper.insertNewNeuron_at_GRACE(0, ctx, asset, null, null, 9404L, null, (byte) 1, (byte) 1, (byte) 1, (byte) 0, 0L, null, 0L, 0, null);
			DBHelperInternal.insertNodeRelon(ctx, null, 9411L, asset, (byte) 7, Consts.NID_HANAI_OUT, (byte) 1, 9404L, null, "test");
		});
		NeuronsRecord unsponsored = DBHelper.getNeuronFromDBOnly(asset);
		assertFalse(ANNEValidation.hanaiGracePrevOwnerWindow(unsponsored, asset, stranger));
		NeuronsRecord adopted = unsponsored.copy();
		adopted.setSponsoredBy(formerOwner);
		assertTrue(ANNEValidation.hanaiGracePrevOwnerWindow(adopted, asset, formerOwner));
		assertFalse(ANNEValidation.hanaiGracePrevOwnerWindow(adopted, asset, stranger));
	}
}
