package brs.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.ANNE;
import anne.BlockchainImpl;
import anne.net.NetworkParametersAnne;

import brs.props.PropertyServiceImpl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The node's HTTP server: the API, its documentation page and the web pages answer on the configured port. */
class APITest {

    private static API api;
    private static Path conf;
    private static String base;

    private static String get(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
            HttpResponse.BodyHandlers.ofString()).body();
    }

    private static JsonObject json(String url) throws Exception {
        return JsonParser.parseString(get(url)).getAsJsonObject();
    }

    private static void setAnne(String name, Object value) throws Exception {
        Field field = ANNE.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @BeforeAll
    static void start() throws Exception {
        APIServletTest.relonInTestDb();
        // ANNE.main hands the settings to ANNE before it starts the server; StaticFileServlet reads them there
        conf = Files.createTempFile("node", ".properties");
        Files.writeString(conf, "API.Port=0\nAPI.StunServer=false\n");
        PropertyServiceImpl propertyService = new PropertyServiceImpl(conf.toString());
        setAnne("propertyService", propertyService);
        api = new API(new APIServletTest.Routes(null), null, propertyService);
        api.start();
        base = "http://127.0.0.1:" + api.getPort();
    }

    @AfterAll
    static void stop() throws Exception {
        api.shutdown();
        setAnne("propertyService", null);
        setAnne("blockchain", null);
        Files.delete(conf);
    }

    @Test
    void serverAnswersTheApiTheDocAndTheWebPages() throws Exception {
        assertEquals("hello", json(base + "/anne?requestType=getRelon&txid=777001")
            .getAsJsonObject("result").get("to_s").getAsString());
        String doc = get(base + "/api-doc");
        assertTrue(doc.contains("requestType=getRelon"), doc);
        assertTrue(get(base + "/ANNE.html").contains("<h1>ANNE hypergraph</h1>"));
    }

    @Test
    void aNameNobodyHoldsIsPricedAsNew() throws Exception {
        // an empty chain is in lunar cycle 1 of 13: a two-letter name costs 12/13 of the cap, times 0.95
        new NetworkParametersAnne();
        setAnne("blockchain", new BlockchainImpl());
        JsonObject reply = json(base + "/anne?requestType=getAnndlePricing&anndle=zz");
        assertEquals(87685000, reply.getAsJsonObject("result").get("anndle_annies_price").getAsInt(), reply.toString());
    }

    @Test
    void theExportIsDownloadedFromTheFileUrlOnceItsStatusIsCompleted() throws Exception {
        JsonObject building = json(base + "/anne?requestType=getAllMyStuff_DL&nid=42");
        String statusUrl = base + building.get("checkStatusUrl").getAsString();
        JsonObject status = json(statusUrl);
        for (int i = 0; i < 100 && !status.get("status").getAsString().startsWith("COMPLETED"); i++) {
            Thread.sleep(50);
            status = json(statusUrl);
        }
        assertEquals("COMPLETED: 1 records", status.get("status").getAsString(), status.toString());
        JsonObject export = json(base + building.get("fileUrl").getAsString());
        assertEquals(42, export.getAsJsonArray("records").get(0).getAsJsonObject().get("from_nid").getAsLong());
        Files.delete(Path.of(API.webFolder(), "files", building.get("filename").getAsString()));
    }
}
