package anne.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.TestDb;
import anne.neurons.NeuronClump;
import anne.peer.Peers;

import brs.db.sql.Db;
import brs.services.impl.TimeServiceImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TheGovenorTest {

	@BeforeAll
	static void db() {
		TestDb.init();
		Peers.timeService = new TimeServiceImpl(); // the neuron cache stamps its entries with it
	}

	@Test
	void andyWithoutGardenDelegatesOnlyItsPermittedRelns() {
		long target = 9301L;
		long clump = 9302L;
		long user = 9303L;
		long permitted = 9304L;
		long other = 9305L;
		// an instance neuron with no garden type; the user is its ANDY, allowed to delegate one reln only
		Db.useDSLContext(ctx -> {
			NeuronHelper.insertNewNeuron_at_GRACE(3, ctx, target, null, null, 9306L, null, (byte) 1, (byte) 1, (byte) 1, (byte) 0, 0L, null, 0L, 0, null);
			NeuronHelper.insertNewNeuron_at_GRACE(3, ctx, clump, null, null, 9306L, null, (byte) 1, (byte) 1, (byte) 1, (byte) 0, 0L, null, 0L, 0, null);
			DBHelperInternal.insertNodeRelon(ctx, null, 9311L, target, (byte) 0, TheGovenor.NID_DR_ANDY_DEFN, (byte) 1, user, null, "test");
			DBHelperInternal.insertNodeRelon(ctx, null, 9312L, target, (byte) 6, TheGovenor.NID_DR, (byte) 1, clump, null, "test");
			DBHelperInternal.insertNodeRelon(ctx, null, 9313L, clump, (byte) 9, NeuronClump.NID_ROLE_ACTION, (byte) 1, TheGovenor.NID_DR_PERMITTED_NID, null, "test");
			DBHelperInternal.insertNodeRelon(ctx, null, 9314L, clump, (byte) 9, NeuronClump.NID_ROLE_THEME_THING, (byte) 1, permitted, null, "test");
			DBHelperInternal.insertNodeRelon(ctx, null, 9315L, clump, (byte) 9, NeuronClump.NID_AFFECTED_THING, (byte) 1, user, null, "test");
		});
		assertEquals(TheGovenor.DELEGATE_NOW, new TheGovenor(target, permitted, user).action);
		assertEquals(TheGovenor.COLLAB_REQ_OK, new TheGovenor(target, other, user).action);
	}
}
