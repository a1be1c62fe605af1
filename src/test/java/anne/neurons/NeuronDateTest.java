package anne.neurons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.TestDb;
import anne.peer.Peers;
import anne.utils.exceptions.AE_HTTP;

import brs.services.impl.TimeServiceImpl;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The date check that getGlobal answers with (NeuronDate.testDate), and the parts a new date makes. */
class NeuronDateTest {

	@Test
	void aDateWithABadMonthIsAnsweredAsMalformed() {
		JsonObject word = NeuronDate.testDate("2014-May-09", true).getAsJsonObject();
		assertEquals("bad", word.get("status").getAsString());
		assertEquals(AE_HTTP.MALFORMED_MONTH, word.get("errorCode").getAsString());

		JsonObject zero = NeuronDate.testDate("2014-00-09", true).getAsJsonObject();
		assertEquals("bad", zero.get("status").getAsString());
		assertEquals(AE_HTTP.MALFORMED_MONTH, zero.get("errorCode").getAsString());
	}

	@Test
	void theLastDayOfALeapYearIsItsDay366() {
		NeuronDate date = new NeuronDate("2024-12-31");
		date.parseDateString(date.datestr);
		assertEquals(366, date.this_doty);
		assertEquals(366, date.this_dotly); // the day of the year the date is wired to in a leap year
	}

	@Test
	void aYearNumberMadeAtValidateGetsItsHeightAtMining() throws Exception {
		TestDb.init();
		Peers.timeService = new TimeServiceImpl(); // as Peers.init wires it; the neuron caches stamp entries with it
		long sender = 9401L;
		long txid = 9402L;
		NeuronDate made = new NeuronDate("2026", sender, "2026", (byte) 7, txid);
		assertEquals(Neuron.NEWNEURONSTATUS.NEW_OK, made.validateTxStage(txid, sender)); // makes the number 2026 and its account

		// as MakeGlobalTx applies the date
		NeuronDate date = new NeuronDate("2026", sender, "2026", (byte) 7, txid);
		date.parseDateString(date.getName());
		date.checkAndReserve_apply();
		assertEquals(List.of(made.this_year_nid), date.update_at_mining);
	}
}
