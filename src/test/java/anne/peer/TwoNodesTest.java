package anne.peer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import anne.utils.Conversions;
import annej.crypto.AnneCrypto;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Two annodes, each in its own process on loopback: A mines, B has A as its bootstrap peer. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TwoNodesTest {

	private static final String DB = "jdbc:mariadb://127.0.0.1:3306/";
	private static final String CONF = "twonodes.properties";

	static Node a = new Node("a", 19216, 19215, "two nodes test passphrase of node a");
	static Node b = new Node("b", 19226, 19225, "two nodes test passphrase of node b");

	static class Node {
		final String name;
		final int api;
		final int p2p;
		final String secret;
		final String nid;
		Path dir;
		Process process;

		Node(String name, int api, int p2p, String secret) {
			this.name = name;
			this.api = api;
			this.p2p = p2p;
			this.secret = secret;
			this.nid = Long.toUnsignedString(AnneCrypto.getInstance().getAddressFromPassphrase(secret).getSignedLongId());
		}

		String db() {
			return "annedb_peer_" + name;
		}

		void start() throws Exception {
			process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), "anne.Annode", "-l", "-c", CONF)
					.directory(dir.toFile()).redirectErrorStream(true)
					.redirectOutput(dir.resolve("node.out").toFile()).start();
		}

		void stop() throws InterruptedException {
			if (process == null) {
				return;
			}
			process.destroy();
			if (!process.waitFor(30, TimeUnit.SECONDS)) {
				process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			}
			process = null;
		}

		JsonObject api(String query) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + api + "/anne?" + query).openConnection();
				c.setConnectTimeout(2000);
				c.setReadTimeout(10000);
				try (InputStream in = c.getInputStream()) {
					return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
				}
			} catch (Exception e) {
				return null;
			}
		}

		String mode() {
			JsonObject jo = api("requestType=annodeDetails");
			return jo == null || !jo.has("result") ? null : jo.getAsJsonObject("result").get("annode_mode").getAsString();
		}

		JsonObject lastBlock() {
			JsonObject jo = api("requestType=getLastBlocks");
			return jo == null || !jo.has("blocks") || jo.getAsJsonArray("blocks").size() == 0 ? null
					: jo.getAsJsonArray("blocks").get(0).getAsJsonObject();
		}

		int height() {
			JsonObject block = lastBlock();
			return block == null ? -1 : block.get("height").getAsInt();
		}

		boolean knowsLivePeer(Node other) {
			JsonObject jo = api("requestType=debug_peeringinfo");
			if (jo == null || !jo.has("all_peers")) {
				return false;
			}
			for (JsonElement p : jo.getAsJsonArray("all_peers")) {
				JsonElement nid = p.getAsJsonObject().get("nidlongstr");
				if (nid != null && !nid.isJsonNull() && other.nid.equals(nid.getAsString())
						&& "LIVE".equals(p.getAsJsonObject().get("annode_mode").getAsString())) {
					return true;
				}
			}
			return false;
		}

		long balanceOfA(String field) {
			JsonObject jo = api("requestType=getBalance&account=" + a.nid);
			return jo == null || !jo.has(field) ? -1 : jo.get(field).getAsLong();
		}

		String tail() {
			StringBuilder sb = new StringBuilder();
			try (Stream<Path> files = Files.list(dir)) {
				for (Path f : files.filter(f -> f.toString().endsWith(".log") || f.toString().endsWith(".out"))
						.collect(Collectors.toList())) {
					List<String> lines = Files.readAllLines(f, StandardCharsets.ISO_8859_1);
					sb.append("==== node ").append(name).append(' ').append(f.getFileName()).append('\n');
					lines.subList(Math.max(0, lines.size() - 40), lines.size()).forEach(l -> sb.append(l).append('\n'));
				}
			} catch (Exception e) {
				sb.append(e);
			}
			return sb.toString();
		}
	}

	static void await(String what, long seconds, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail(what + " within " + seconds + " s\n" + a.tail() + b.tail());
			}
			Thread.sleep(1000);
		}
	}

	static void writeConf(Node n, Node peer, String extra) throws Exception {
		Files.createDirectories(n.dir.resolve("conf"));
		Files.write(n.dir.resolve("conf").resolve(CONF), Arrays.asList(
				"DB.Url = " + DB + n.db(),
				"DB.Username = anne",
				"DB.Password = anne",
				"API.Port = " + n.api,
				"P2P.Port = " + n.p2p,
				"P2P.BootstrapPeers = 127.0.0.1:" + peer.p2p,
				"P2P.rebroadcastTo =",
				"anne.nodeSecret = " + n.secret,
				"anne.nodeAccountId = " + n.nid,
				"anne.nodeURI = http://localhost:" + n.api + "/",
				"A2A.cacheFullPath = " + n.dir.resolve("cache"),
				"A2A.neuronsFullPath = " + n.dir.resolve("neurons"),
				"A2A.localonlyFullPath = " + n.dir.resolve("localonly"),
				"dev.mockMining = true", // a block about every two minutes; real mining is BlockchainProcessorImplTest's
				extra), StandardCharsets.UTF_8);
	}

	@BeforeAll
	static void startBoth() throws Exception {
		try (Connection con = DriverManager.getConnection(DB, "anne", "anne"); Statement st = con.createStatement()) {
			for (Node n : new Node[] { a, b }) {
				st.execute("DROP DATABASE IF EXISTS " + n.db());
				st.execute("DROP DATABASE IF EXISTS " + n.db() + "_wild");
				st.execute("DROP DATABASE IF EXISTS " + n.db() + "_cables");
				st.execute("CREATE DATABASE " + n.db());
			}
		}
		a.dir = Files.createTempDirectory("twonodes-a");
		b.dir = Files.createTempDirectory("twonodes-b");
		writeConf(a, b, "mining.soloPassphrases = " + a.secret);
		writeConf(b, a, "");
		// the first start on an empty database loads the inception graph and stops in CORRUPT mode;
		// the second start finds the graph loaded and goes on to SYNC and LIVE
		a.start();
		b.start();
		await("both first starts end", 240, () -> "CORRUPT".equals(a.mode()) && "CORRUPT".equals(b.mode()));
		a.stop();
		b.stop();
		a.start();
		b.start();
		await("both nodes go LIVE", 120, () -> "LIVE".equals(a.mode()) && "LIVE".equals(b.mode()));
	}

	@AfterAll
	static void stopBoth() throws Exception {
		a.stop();
		b.stop();
		for (Node n : new Node[] { a, b }) {
			if (n.dir != null) {
				try (Stream<Path> files = Files.walk(n.dir)) {
					files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
	}

	@Test
	@Order(1)
	void theHandshakeMakesEachAPeerOfTheOther() throws Exception {
		await("each node lists the other as a LIVE peer", 60, () -> a.knowsLivePeer(b) && b.knowsLivePeer(a));
	}

	@Test
	@Order(2)
	void aBlockMinedOnAReachesB() throws Exception {
		await("A mines a block", 300, () -> a.height() > 0);
		await("B holds the same last block as A", 60, TwoNodesTest::sameLastBlock);
	}

	static boolean sameLastBlock() {
		JsonObject lastA = a.lastBlock();
		JsonObject lastB = b.lastBlock();
		return lastA != null && lastB != null && lastA.get("block").equals(lastB.get("block"))
				&& lastA.get("height").equals(lastB.get("height"));
	}

	@Test
	@Order(3)
	void aTransactionSentToBReachesTheMempoolOfA() throws Exception {
		await("A's block reward is spendable on B", 60, () -> b.balanceOfA("unconfirmedBalanceNQT") > 1000);
		long amount = 500;
		long before = a.balanceOfA("unconfirmedBalanceNQT");
		JsonObject jo = post(b, "requestType=sendAnne&secretPhrase=" + a.secret.replace(' ', '+') + "&recipient=" + b.nid
				+ "&amountNQT=" + amount + "&feeNQT=100&deadline=1440");
		String answer = jo.toString();
		assertEquals(true, jo.has("transaction") && jo.get("broadcasted").getAsBoolean(), answer);
		assertEquals(1, jo.get("numberPeersSentTo").getAsInt(), answer);
		// in A's mempool the payment already holds amount and fee of A's unconfirmed balance
		await("the payment reaches A's mempool", 60,
				() -> a.balanceOfA("unconfirmedBalanceNQT") == before - amount - 100
						|| a.balanceOfA("balanceNQT") - a.balanceOfA("unconfirmedBalanceNQT") == amount + 100);
	}

	@Test
	@Order(4)
	void aFileUploadedOnAIsFetchedByNidOnB() throws Exception {
		byte[] data = new byte[700 * 1024]; // more than one 512 KB ant
		new Random().nextBytes(data);
		JsonObject jo = upload(data, "approved_for_nid", b.nid, "ghost_owner", a.nid);
		URL get = new URL("http://127.0.0.1:" + b.api + "/fileserve/gnid/" + jo.get("nid").getAsString() + "/" + a.nid
				+ "/zip:" + data.length + ":" + jo.get("finger").getAsString());
		byte[][] got = new byte[1][];
		int[] polls = { 0 };
		// each ask starts a new transfer: ask again only every ten seconds
		await("B fetches the file from A", 180, () -> {
			if (polls[0]++ % 10 != 0) {
				return false;
			}
			try {
				HttpURLConnection g = (HttpURLConnection) get.openConnection();
				g.setReadTimeout(10000);
				if (g.getResponseCode() != 200) {
					return false;
				}
				try (InputStream in = g.getInputStream()) {
					got[0] = in.readAllBytes();
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		assertArrayEquals(data, got[0]);
	}

	@Test
	@Order(5)
	void bStartedLaterMakesTheNeuronsOfABlockWhoseMakersItNeverSaw() throws Exception {
		b.stop();
		JsonObject made = post(a, "requestType=makeGlobal&secretPhrase=" + a.secret.replace(' ', '+')
				+ "&type=7&reln=7771801135056150128&to_type=7&to=Ada+Lovelace&amountNQT=800&feeNQT=200&deadline=1440");
		String person = Long.toUnsignedString(Conversions.getSeededLongFromAnotherLong(Long.parseUnsignedLong(made.get("transaction").getAsString())));
		byte[] data = new byte[1000];
		new Random().nextBytes(data);
		String file = upload(data, "upgrade_to_real", "true").getAsJsonObject("filejo").get("nid").getAsString();
		// one block past the makers' block also holds the file's relons that were ordered before their maker
		await("A mines both makers and the next block", 600, () -> {
			for (String nid : new String[] { person, file }) {
				JsonObject jo = a.api("requestType=getNeuron&nid=" + nid);
				int h = jo == null || !jo.has("result") ? 0 : jo.getAsJsonObject("result").get("neuron_height").getAsInt();
				if (h <= 0 || h >= a.height()) {
					return false;
				}
			}
			return true;
		});
		b.start();
		await("B syncs to A's last block", 300, TwoNodesTest::sameLastBlock);
		for (String nid : new String[] { person, file }) {
			JsonObject onA = a.api("requestType=getNeuron&nid=" + nid);
			JsonObject onB = b.api("requestType=getNeuron&nid=" + nid);
			for (JsonObject jo : new JsonObject[] { onA, onB }) {
				jo.remove("requestProcessingTime");
				jo.getAsJsonObject("result").remove("neuron_anbl_id"); // the id of the name in each node's own table
			}
			assertEquals(onA, onB);
		}
	}

	@Test
	@Order(6)
	void revokingASellableFreezesTheNumestoneNotItsSponsor() throws Exception {
		String by = "&secretPhrase=" + a.secret.replace(' ', '+') + "&feeNQT=200&deadline=1440";
		post(a, "requestType=sendSelfRelon&type=1&reln=7777109984382823688&to_type=1&to=7778460139233034749&amountNQT=400" + by);
		long txid = Long.parseUnsignedLong(post(a, "requestType=makeKeylessNeuron&type=7&reln=7777109984382823688&to_type=1&to=7777777777000000042&amountNQT=900" + by)
				.get("transaction").getAsString());
		String stone = Long.toUnsignedString(Conversions.getSeededLongFromString(txid + Long.toString(txid)));
		post(a, "requestType=sendSelfRelon&type=7&reln=7777777777000000022&to_type=1&to=" + stone + "&amountNQT=1000" + by);
		for (String[] nidFroze : new String[][] { { stone, "1" }, { a.nid, "0" } }) {
			JsonObject jo = a.api("requestType=getNeuron&nid=" + nidFroze[0]);
			assertEquals(nidFroze[1], jo.getAsJsonObject("result").get("neuron_froze").getAsString(), jo.toString());
		}
	}

	static JsonObject post(Node n, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + n.api + "/anne").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Uploads t.zip to A with the given form fields (name, value, ...). */
	static JsonObject upload(byte[] data, String... fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + a.api + "/upload").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = c.getOutputStream()) {
			String form = "--XyZ\r\nContent-Disposition: form-data; name=\"override_name\"\r\n\r\nt.zip\r\n";
			for (int i = 0; i < fields.length; i += 2) {
				form += "--XyZ\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n";
			}
			out.write((form + "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"t.zip\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		String answer;
		try (InputStream in = c.getInputStream()) {
			answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		JsonObject jo = JsonParser.parseString(answer).getAsJsonObject();
		assertEquals("good", jo.get("status").getAsString(), answer);
		return jo;
	}
}
