package anne.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import anne.TestDb;
import anne.net.NetworkParametersAnne;
import anne.peer.Peers;
import anne.neurons.Neuron;

import brs.LegacyException;
import brs.db.sql.Db;
import brs.services.impl.TimeServiceImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HelperFunctsTest {

	private static final Long OWNER = Consts.NID_ANNE;
	private static final Long PARENT = Consts.NID_PERSON;

	@BeforeAll
	static void db() {
		TestDb.init();
		Peers.timeService = new TimeServiceImpl(); // as Peers.init wires it; the neuron and collab caches stamp entries with it
	}

	@Test
	void keylessNeuronIsFoundAgainByTextParentAndOwner() throws Exception {
		Long nid = 7000000000000000001L;
		Neuron.NEWNEURONSTATUS nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid, "Ada Lovelace", PARENT, OWNER, null,
				(byte) 6, (byte) 1, 11L, (byte) 0);
		assertEquals(Neuron.NEWNEURONSTATUS.NEW_OK, nns);

		Long found = Db.useDSLContext(ctx -> DBHelper.getNeuronByTextParentOwner_NOVIEW(ctx, "Ada Lovelace", PARENT, OWNER));
		assertEquals(nid, found);
		assertEquals(OWNER.longValue(), HelperFuncts.getOwner(nid));
	}

	@Test
	void takenNidIsRefusedUnlessItIsTheSameNeuron() throws Exception {
		Long nid = 7000000000000000002L;
		HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid, "Charles Babbage", PARENT, OWNER, null, (byte) 6, (byte) 1, 21L, (byte) 0);

		// the same transaction again: already done
		assertEquals(Neuron.NEWNEURONSTATUS.EXISTING_THROW, HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid, "Charles Babbage",
				PARENT, OWNER, null, (byte) 6, (byte) 1, 21L, (byte) 0));
		// the same neuron from another transaction (deterministic nids such as numbers)
		assertEquals(Neuron.NEWNEURONSTATUS.EXISTING_OK, HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid, "Charles Babbage",
				PARENT, OWNER, null, (byte) 6, (byte) 1, 22L, (byte) 0));
		// another neuron on the nid: a collision the caller must reseed
		assertThrows(LegacyException.NotCurrentlyValidException.class, () -> HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid,
				"Someone Else", PARENT, OWNER, null, (byte) 6, (byte) 1, 23L, (byte) 0));
		assertThrows(LegacyException.NotCurrentlyValidException.class, () -> HelperFuncts.makeNewKeylessNeuronRec_MANUAL_atValidate(nid,
				"Charles Babbage", PARENT, OWNER, null, (byte) 7, (byte) 1));
	}

	@Test
	void streampayCountsPaymentsFromAFirstHeightOffTheFrequency() {
		new NetworkParametersAnne(); // the instance the stream pay log goes to
		Streampay sp = new Streampay(7000000000000000003L);
		sp.sp_frequency = 10;
		assertEquals(3, sp.countPaymentsMade(11, 31)); // paid at 11, 21 and 31
	}
}
