package brs.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import anne.ANNE;

import brs.props.PropertyServiceImpl;

import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The node's HTTP server: the API, its documentation page and the web pages answer on the configured port. */
class APITest {

    private static String get(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
            HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void serverAnswersTheApiTheDocAndTheWebPages() throws Exception {
        APIServletTest.relonInTestDb();
        // ANNE.main hands the settings to ANNE before it starts the server; StaticFileServlet reads them there
        Field field = ANNE.class.getDeclaredField("propertyService");
        field.setAccessible(true);
        Path conf = Files.createTempFile("node", ".properties");
        Files.writeString(conf, "API.Port=0\nAPI.StunServer=false\n");
        PropertyServiceImpl propertyService = new PropertyServiceImpl(conf.toString());
        field.set(null, propertyService);
        API api = new API(new APIServletTest.Routes(null), null, propertyService);
        api.start();
        try {
            String base = "http://127.0.0.1:" + api.getPort();
            assertEquals("hello", JsonParser.parseString(get(base + "/anne?requestType=getRelon&txid=777001"))
                .getAsJsonObject().getAsJsonObject("result").get("to_s").getAsString());
            String doc = get(base + "/api-doc");
            assertTrue(doc.contains("requestType=getRelon"), doc);
            assertTrue(get(base + "/ANNE.html").contains("<h1>ANNE hypergraph</h1>"));
        } finally {
            api.shutdown();
            field.set(null, null);
            Files.delete(conf);
        }
    }
}
