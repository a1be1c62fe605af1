package anne.neurons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.TestDb;
import anne.db.tables.Anneid;
import anne.db.tables.Collab3;
import anne.db.tables.records.Collab3Record;
import anne.net.NetworkParametersAnne;
import anne.peer.Peers;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.FC_REVALIDATE;
import anne.utils.THEFIXER;

import brs.db.sql.Db;
import brs.services.impl.TimeServiceImpl;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The repair of a missing action neuron (NeuronAction.validateTxStage_ACCT_BIPASS). */
class NeuronActionTest {

	@Test
	void aRemadeActionGetsItsNameOnceAsNormalValidationStoresIt() throws Exception {
		TestDb.init();
		Peers.timeService = new TimeServiceImpl(); // as Peers.init wires it; the neuron caches stamp entries with it
		new NetworkParametersAnne(); // the collab helper logs through it
		long sender = 9301L;
		long txid = 9302L;
		Db.useDSLContext(ctx -> {
			ctx.insertInto(Anneid.ANNEID, Anneid.ANNEID.NID, Anneid.ANNEID.HEIGHT, Anneid.ANNEID.LATEST, Anneid.ANNEID.AWV_ROLE)
					.values(sender, 1, true, "p").execute();
		});
		FC_REVALIDATE fcr = new FC_REVALIDATE();
		fcr.setHeight(THEFIXER.newcollab.active_block);
		fcr.setReDoNeuron();
		NeuronAction act = new NeuronAction("walk the dog", sender, "walk the dog", (byte) 7, txid);
		assertEquals(Neuron.NEWNEURONSTATUS.NEW_OK, act.validateTxStage_ACCT_BIPASS(fcr, txid, sender));

		Collab3 c3 = Collab3.COLLAB3;
		List<Collab3Record> names = Db.useDSLContext(ctx -> ctx.selectFrom(c3)
				.where(c3.FROM_NID.eq(act.getNidEmulated()).and(c3.RELN.eq(Consts.NID_NAME))).fetch());
		assertEquals(1, names.size());
		// the fake txid validateTxStage gives the name collab, and under which MakeGlobalTx sets its height at mining
		assertEquals(Conversions.getSeededLongFromString(txid + "act"), names.get(0).getTransactionId());
	}
}
