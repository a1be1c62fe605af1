package anne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.db.tables.Relons;
import anne.props.Props;
import anne.utils.Consts;
import anne.utils.TheMother;
import annej.crypto.AnneCrypto;

import brs.db.sql.Db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class AnnodeTest {

    @Test
    void helpPrintsTheOptionsAndTheVersion() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Annode.main(new String[] { "-h" });
        } finally {
            System.setOut(old);
        }
        String out = buf.toString();
        assertTrue(out.contains("Anne Node version " + ANNE.VERSION), out);
        assertTrue(out.contains("--headless"), out);
        assertTrue(out.contains("--config"), out);
        assertEquals(null, ANNE.getPropertyService(), "help must not start the node");
    }

    @Test
    void bootReadsTheMotherRelonsPastGenesisIncludingAnIpRedlist() {
        TestDb.init();
        Relons R = Relons.RELONS;
        Db.useDSLContext(ctx -> {
            ctx.insertInto(R, R.TRANSACTION_ID, R.FROM_NID, R.TYPE, R.RELN, R.TO_TYPE, R.TO_S, R.HEIGHT)
                    .values(301L, Consts.NID_ANNE, (byte) 0, TheMother.NID_ACTIVATE, (byte) 8, "5", 0)
                    .values(302L, Consts.NID_ANNE, (byte) 0, Consts.NID_REDLIST, (byte) 12, "10.1.2.3", 5).execute();
        });
        assertTrue(new TheMother().isRedlistedIPS("10.1.2.3"));
    }

    @Test
    @Timeout(value = 20, unit = TimeUnit.MINUTES)
    void headlessStartCreatesTheSchemaAnswersOnTheApiAndShutsDown() throws Exception {
        TestDb.init();
        String secret = "annode start test passphrase";
        String accountId = Long.toUnsignedString(AnneCrypto.getInstance().getAddressFromPassphrase(secret).getSignedLongId());
        Path conf = Paths.get(ANNE.CONF_FOLDER, "annodetest.properties");
        Files.createDirectories(conf.getParent());
        Files.write(conf, Arrays.asList(
                "DB.Url = " + TestDb.URL,
                "DB.Username = " + TestDb.USER,
                "DB.Password = " + TestDb.PASSWORD,
                "API.Port = 19116",
                "P2P.Port = 19115",
                "P2P.BootstrapPeers =",
                "P2P.rebroadcastTo =",
                "anne.nodeSecret = " + secret,
                "anne.nodeAccountId = " + accountId,
                "anne.nodeURI = http://localhost:9116/"), StandardCharsets.UTF_8);
        int port;
        try {
            Annode.main(new String[] { "-l", "-c", "annodetest.properties" });

            assertEquals("annodetest.properties", ANNE.CONF_USED);
            assertEquals(TestDb.URL, ANNE.getPropertyService().getString(Props.DB_URL));
            try (Connection con = DriverManager.getConnection(TestDb.URL, TestDb.USER, TestDb.PASSWORD);
                    Statement st = con.createStatement();
                    ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM block WHERE height = 0")) {
                rs.next();
                assertEquals(1, rs.getInt(1), "the genesis block is in the new schema");
            }

            port = ANNE.getPropertyService().getInt(Props.API_PORT);
            assertEquals(19116, port, "the settings file overrides the network's port");
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/anne?requestType=getBalance&account=0")
                    .openConnection();
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                JsonObject jo = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                assertEquals("0", jo.get("balanceNQT").getAsString(), jo.toString());
            }
        } finally {
            ANNE.shutdown(false);
            Files.deleteIfExists(conf);
        }
        int closedPort = port;
        assertThrows(IOException.class, () -> new Socket("127.0.0.1", closedPort).close(), "the API port is closed");
        assertEquals(null, ANNE.getPropertyService());
    }
}
