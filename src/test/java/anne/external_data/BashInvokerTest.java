package anne.external_data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

class BashInvokerTest {

	/** Payload values reach the script with their commas, brackets and plus signs. */
	@Test
	void scriptArgumentsKeepOrdinaryPunctuation() {
		JsonObject payload = new JsonObject();
		payload.addProperty("city", "Paris, France");
		payload.addProperty("sum", "(2+3)*4");
		assertArrayEquals(new String[] { "Paris, France", "(2+3)*4" }, BashInvoker.convertJsonObjectToStringArray(payload));
	}
}
