package anne.external_data;

import static org.junit.jupiter.api.Assertions.assertFalse;

import anne.ANNE;
import anne.net.NetworkParametersAnne;

import brs.props.PropertyServiceImpl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AltDataHandlerTest {

	@TempDir
	Path dir;

	/** A request that does not ask for a signature check still needs a valid signature before its handler runs. */
	@Test
	void unsignedRequestWithoutSignatureFlagIsRefused() throws Exception {
		Path conf = dir.resolve("node.properties");
		Files.writeString(conf, "AD.WEATHER.TODAY=none\n");
		Field field = ANNE.class.getDeclaredField("propertyService");
		field.setAccessible(true);
		field.set(null, new PropertyServiceImpl(conf.toString()));
		new NetworkParametersAnne();
		try {
			JsonObject payload = new JsonObject();
			payload.addProperty("adid", "a1");
			payload.addProperty("city", "Paris");
			assertFalse(AltDataHandler.handleAltDataRequest(null, false, "WEATHER", "TODAY", payload, "", new JsonArray()));
		} finally {
			field.set(null, null);
		}
	}
}
