package anne.AnnePeerStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.spec.InvalidKeySpecException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// the peers window's bootstrap / rebroadcast buttons edit the settings file through this class
class TextFileViewer_headlessTest {

	@TempDir
	Path dir;

	private static Properties props(String text) throws Exception {
		Properties p = new Properties();
		p.load(new StringReader(text));
		return p;
	}

	@Test
	void addsAndRemovesPeersInAPlainSettingsFile() throws Exception {
		Files.write(dir.resolve("node.properties"), "P2P.Port = 9115\nP2P.BootstrapPeers = a.example:9115\n".getBytes(StandardCharsets.UTF_8));
		TextFileViewer_headless tfvh = new TextFileViewer_headless(dir.toString(), "node.properties");
		tfvh.decodeAndLoadFile("any");

		assertNull(tfvh.addValue("b.example:9115", "P2P.BootstrapPeers", "bob"));
		assertNotNull(tfvh.addValue("b.example:9115", "P2P.BootstrapPeers", "bob"));
		assertNull(tfvh.addValue("c.example", "P2P.rebroadcastTo", "carol"));
		String saved = new String(Files.readAllBytes(dir.resolve("node.properties")), StandardCharsets.UTF_8);
		assertEquals("a.example:9115;b.example:9115", props(saved).getProperty("P2P.BootstrapPeers"));
		assertEquals("c.example", props(saved).getProperty("P2P.rebroadcastTo"));
		assertTrue(saved.contains("bob"));

		assertNull(tfvh.removeValue("a.example:9115", "P2P.BootstrapPeers"));
		assertNotNull(tfvh.removeValue("z.example", "P2P.BootstrapPeers"));
		saved = new String(Files.readAllBytes(dir.resolve("node.properties")), StandardCharsets.UTF_8);
		assertEquals("b.example:9115", props(saved).getProperty("P2P.BootstrapPeers"));
		assertEquals("9115", props(saved).getProperty("P2P.Port"));
	}

	@Test
	void anEncodedFileNeedsItsPasswordAndStaysEncoded() throws Exception {
		Files.write(dir.resolve("enc.properties"),
				TextFileViewer_headless.encode("P2P.rebroadcastTo =\n", "pw1").getBytes(StandardCharsets.UTF_8));
		TextFileViewer_headless wrong = new TextFileViewer_headless(dir.toString(), "enc.properties");
		assertThrows(InvalidKeySpecException.class, () -> wrong.decodeAndLoadFile("pw2"));

		TextFileViewer_headless tfvh = new TextFileViewer_headless(dir.toString(), "enc.properties");
		tfvh.decodeAndLoadFile("pw1");
		assertNull(tfvh.addValue("d.example:9115", "P2P.rebroadcastTo", "dan"));
		String raw = new String(Files.readAllBytes(dir.resolve("enc.properties")), StandardCharsets.UTF_8);
		assertTrue(TextFileViewer_headless.isEncoded(raw));
		assertEquals("d.example:9115", props(TextFileViewer_headless.decode(raw, "pw1")).getProperty("P2P.rebroadcastTo"));
	}
}
