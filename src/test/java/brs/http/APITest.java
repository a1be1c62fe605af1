package brs.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.ANNE;
import anne.BlockchainImpl;
import anne.net.NetworkParametersAnne;
import anne.utils.Consts;

import brs.db.sql.Db;
import brs.props.PropertyServiceImpl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    @Test
    void aRelonSearchAnswersTheRelonsOfTheNeuronsItsPatternsMatch() throws Exception {
        setAnne("blockchain", new BlockchainImpl());
        Db.useDSLContext(ctx -> {
            ctx.execute("INSERT INTO neurons (nid, be) VALUES (?, 900), (?, 900), (?, 900)", 501L, 502L, 503L);
            ctx.execute("INSERT INTO relons (transaction_id, from_nid, type, reln, to_type, to_a, to_s) VALUES "
                + "(?, 501, 3, 61, 1, 71, NULL), (?, 502, 3, 62, 7, NULL, ?), (?, 503, 3, 64, 1, 71, NULL)",
                777101L, 777102L, "blue", 777103L);
        });
        String search = base + "/anne?requestType=hypergraphSearchWithRelons&json_relons=";
        JsonObject found = json(search + URLEncoder.encode("[{\"target\":\"from_nid\",\"be\":[900],\"reln\":61,\"to_a\":71},"
            + "{\"target\":\"from_nid\",\"be\":[900],\"type\":[3],\"reln\":62,\"to_s\":\"blue\"}]", StandardCharsets.UTF_8));
        List<String> txids = new ArrayList<>();
        for (JsonElement relon : found.getAsJsonArray("result")) {
            txids.add(relon.getAsJsonObject().get("txid").getAsString());
        }
        Collections.sort(txids);
        assertEquals(List.of("777101", "777102"), txids, found.toString());
        JsonObject none = json(search + URLEncoder.encode("[{\"target\":\"from_nid\",\"be\":[900],\"reln\":63}]",
            StandardCharsets.UTF_8));
        assertEquals(0, none.getAsJsonArray("result").size(), none.toString());
    }

    @Test
    void aFileSearchByNameAnswersTheFilesOfThatNameOnly() throws Exception {
        setAnne("blockchain", new BlockchainImpl());
        Db.useDSLContext(ctx -> {
            ctx.execute("INSERT INTO neurons (nid, be, anbl_id) VALUES (?, ?, 601), (?, ?, 602)", 601L, Consts.NID_FILE, 602L, Consts.NID_FILE);
            ctx.execute("INSERT INTO anbl (anbl_id, anblstr) VALUES (601, 'sunset.png'), (602, 'harbour.png')");
            ctx.execute("INSERT INTO anblelons (anblelons_id, anbl_id, nid) VALUES (601, 601, ?), (602, 602, ?)", 601L, 602L);
            ctx.execute("INSERT INTO relons (transaction_id, from_nid, type, reln, to_type, to_s) VALUES "
                + "(?, 601, 3, 65, 7, 'a'), (?, 602, 3, 65, 7, 'b')", 777601L, 777602L);
        });
        JsonObject found = json(base + "/anne?requestType=getFileNeurons&name=sunset&exact=no");
        List<String> txids = new ArrayList<>();
        for (JsonElement relon : found.getAsJsonArray("result")) {
            txids.add(relon.getAsJsonObject().get("txid").getAsString());
        }
        assertEquals(List.of("777601"), txids, found.toString());
    }

    @Test
    void aNameTakenInTheGivenCategoryIsNotAvailable() throws Exception {
        setAnne("blockchain", new BlockchainImpl());
        Db.useDSLContext(ctx -> {
            ctx.execute("INSERT INTO neurons (nid, be, owned_by, anbl_id) VALUES (?, 902, ?, 701)", 701L, Consts.NID_ANNE);
            ctx.execute("INSERT INTO anbl (anbl_id, anblstr) VALUES (701, 'Smith')");
            ctx.execute("INSERT INTO anblelons (anblelons_id, anbl_id, nid) VALUES (701, 701, ?)", 701L);
            ctx.execute("INSERT INTO relons (transaction_id, from_nid, type, reln, to_type, to_a) VALUES (?, 701, 3, 66, 1, 72)", 777701L);
        });
        JsonObject reply = json(base + "/anne?requestType=getByAltBeTextAndBe&class_nid=902&text=Smith&alt_be_reln=66&alt_be_to=72");
        assertEquals("good-but", reply.get("status").getAsString(), reply.toString());
    }
}
