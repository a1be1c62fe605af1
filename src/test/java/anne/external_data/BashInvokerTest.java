package anne.external_data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.ANNE;

import brs.props.PropertyServiceImpl;

import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BashInvokerTest {

	@TempDir
	Path dir;

	/** Payload values reach the script with their commas, brackets and plus signs. */
	@Test
	void scriptArgumentsKeepOrdinaryPunctuation() {
		JsonObject payload = new JsonObject();
		payload.addProperty("city", "Paris, France");
		payload.addProperty("sum", "(2+3)*4");
		assertArrayEquals(new String[] { "Paris, France", "(2+3)*4" }, BashInvoker.convertJsonObjectToStringArray(payload));
	}

	/** A DB_ script gets the database password in DB_PW, not on its command line; the other arguments keep their places. */
	@Test
	void dbScriptReadsThePasswordFromItsEnvironment() throws Exception {
		Path conf = dir.resolve("node.properties");
		Files.writeString(conf, "DB.Url=jdbc:mariadb://127.0.0.1:3306/shopdb\nDB.Username=shop\nDB.Password=pw-7f3k\n");
		Field field = ANNE.class.getDeclaredField("propertyService");
		field.setAccessible(true);
		field.set(null, new PropertyServiceImpl(conf.toString()));
		File folder = new File(BashInvoker.BASH_FOLDER);
		boolean made = !folder.exists() && folder.mkdirs();
		File script = new File(folder, "DB_bashinvokertest.sh");
		try {
			Files.writeString(script.toPath(), "#!/bin/bash\necho \"{\\\"args\\\":\\\"$*\\\",\\\"pw\\\":\\\"$DB_PW\\\"}\"\n");
			script.setExecutable(true);
			JsonObject out = BashInvoker.exec("DB_bashinvokertest.sh", "x");
			assertEquals("0 shop  shopdb ANNE x", out.get("args").getAsString());
			assertEquals("pw-7f3k", out.get("pw").getAsString());
		} finally {
			field.set(null, null);
			script.delete();
			if (made) {
				folder.delete();
				folder.getParentFile().delete();
			}
		}
	}
}
