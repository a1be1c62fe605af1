package anne.neurons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.utils.exceptions.AE_HTTP;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

/** The date check that getGlobal answers with (NeuronDate.testDate). */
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
}
