/*
 * ProxyHosts: a stand-in, on this machine, for the four outside hosts that the calls avoidCorsDBPEDIA,
 * avoidCorsWIKISPOOKS, avoidCorsWikimediaImg and avoidTheDamnCorsMexc fetch from (point the settings
 * API.DbpediaUrl, API.WikispooksUrl, API.WikimediaUrl and API.MexcUrl at the address it prints).
 * It answers from the files of a data folder:
 *   GET /data/<name>.json                            -> <data>/dbpedia/<name>.json
 *   GET /w/index.php?title=Special:ExportRDF/<name>  -> <data>/wikispooks/<name>.rdf
 *   GET /wiki/Special:FilePath/<img>?width=<w>       -> the bytes of <data>/wikimedia/<img> (as they are)
 *   <method> <endpoint>?<params>&signature=<hex> with the header X-MEXC-APIKEY
 *                                                    -> <data>/mexc/<method><endpoint>.json, once the signature
 *      is the HMAC-SHA256 (hex) of the query without its signature parameter, keyed with the secret that
 *      <data>/mexc/keys.properties holds for that API key (one line key=secret).
 * What the folder lacks answers 404, an unknown key or a wrong signature 401, each with a JSON error.
 * Start: java stubs/ProxyHosts.java <data folder> [port]   (no port: a free one)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HexFormat;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ProxyHosts {

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0]).toAbsolutePath().normalize();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                answer(ex, data);
            } catch (Exception e) {
                send(ex, 500, "application/json", error(500, String.valueOf(e)));
            } finally {
                ex.close();
            }
        });
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    static void answer(HttpExchange ex, Path data) throws Exception {
        String path = ex.getRequestURI().getPath();
        String title = "";
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            if (pair.startsWith("title=")) {
                title = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
            }
        }
        if (path.startsWith("/data/") && path.endsWith(".json")) {
            file(ex, data.resolve("dbpedia"), path.substring(6), "application/json");
        } else if (path.equals("/w/index.php") && title.startsWith("Special:ExportRDF/")) {
            file(ex, data.resolve("wikispooks"), title.substring(18) + ".rdf", "application/rdf+xml");
        } else if (path.startsWith("/wiki/Special:FilePath/")) {
            file(ex, data.resolve("wikimedia"), path.substring(23), null);
        } else {
            signed(ex, data.resolve("mexc"), path);
        }
    }

    /** A request of the exchange's API: the key's secret must sign the query, then the endpoint's file answers. */
    static void signed(HttpExchange ex, Path dir, String endpoint) throws Exception {
        Properties keys = new Properties();
        if (Files.isRegularFile(dir.resolve("keys.properties"))) {
            try (Reader r = Files.newBufferedReader(dir.resolve("keys.properties"))) {
                keys.load(r);
            }
        }
        String apiKey = ex.getRequestHeaders().getFirst("X-MEXC-APIKEY");
        String secret = apiKey == null ? null : keys.getProperty(apiKey);
        if (secret == null) {
            send(ex, 401, "application/json", error(401, "unknown API key"));
            return;
        }
        StringBuilder rest = new StringBuilder();
        String signature = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("signature=")) {
                signature = pair.substring(10);
            } else {
                rest.append(rest.length() == 0 ? "" : "&").append(pair);
            }
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = HexFormat.of().formatHex(mac.doFinal(rest.toString().getBytes(StandardCharsets.UTF_8)));
        if (!expected.equalsIgnoreCase(signature)) {
            send(ex, 401, "application/json", error(401, "signature not valid"));
            return;
        }
        file(ex, dir.resolve(ex.getRequestMethod()), endpoint.substring(1) + ".json", "application/json");
    }

    static void file(HttpExchange ex, Path dir, String name, String type) throws IOException {
        Path f = dir.resolve(name).normalize();
        if (!f.startsWith(dir) || !Files.isRegularFile(f)) {
            send(ex, 404, "application/json", error(404, "no data for " + name));
            return;
        }
        send(ex, 200, type != null ? type : Files.probeContentType(f), Files.readAllBytes(f));
    }

    static byte[] error(int code, String msg) {
        String text = msg.replace("\\", "\\\\").replace("\"", "\\\"");
        return ("{\"code\":" + code + ",\"msg\":\"" + text + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
