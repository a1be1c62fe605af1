package anne.http.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/** getAndCacheFileFromElement against a page served on this machine (the file itself is not there, so nothing is cached). */
class GetAndCacheFileFromElementTest {

    @Test
    void withoutAnElementIdTheLinkInTheFileDivIsFetched() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wiki/", ex -> {
            byte[] body = "<html><body><div id=\"file\"><a href=\"/images/a.png\">a.png</a></div></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
            Map<String, String> params = Map.of("url", base + "/wiki/File:a.png", "ext", "png", "baseurl", base);
            HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);

            JsonObject reply = new GetAndCacheFileFromElement().processRequest(req).getAsJsonObject();
            assertEquals(base + "/images/a.png", reply.get("actual_src").getAsString(), reply.toString());
        } finally {
            server.stop(0);
        }
    }
}
