package anne.http.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import anne.ANNE;

import brs.props.PropertyServiceImpl;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** avoidTheDamnCorsMexc against stubs/ProxyHosts: a signed request gets the endpoint's data, a wrong signature is refused. */
class AvoidTheDamnCorsMexcTest {

    @TempDir
    Path data;

    private static JsonObject call(String query) throws Exception {
        Map<String, String> params = Map.of("querystring", query, "innermethod", "GET");
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> switch (m.getName()) {
                case "getParameter" -> params.get(a[0]);
                case "getHeaderNames" -> Collections.enumeration(Collections.singletonList("X-MEXC-APIKEY"));
                case "getHeader" -> "key1";
                default -> null;
            });
        return new AvoidTheDamnCorsMexc().processRequest(req).getAsJsonObject();
    }

    @Test
    void signedRequestGetsTheEndpointDataAndAWrongSignatureIsRefused() throws Exception {
        Files.createDirectories(data.resolve("mexc/GET/api/v3"));
        Files.writeString(data.resolve("mexc/keys.properties"), "key1=secret1\n");
        Files.writeString(data.resolve("mexc/GET/api/v3/account.json"), "{\"balances\":[{\"asset\":\"ANNE\",\"free\":\"7\"}]}");
        Path java = Paths.get(System.getProperty("java.home"), "bin", "java");
        Process stub = new ProcessBuilder(java.toString(), "stubs/ProxyHosts.java", data.toString()).start();
        Field field = ANNE.class.getDeclaredField("propertyService");
        field.setAccessible(true);
        Path conf = data.resolve("node.properties");
        try {
            String address = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            Files.writeString(conf, "API.MexcUrl=" + address + "\n");
            field.set(null, new PropertyServiceImpl(conf.toString()));

            String query = "recvWindow=5000&timestamp=" + System.currentTimeMillis();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("secret1".getBytes(), "HmacSHA256"));
            String signature = HexFormat.of().formatHex(mac.doFinal(query.getBytes()));

            JsonObject reply = call("/api/v3/account?" + query + "&signature=" + signature);
            assertEquals("7", reply.getAsJsonArray("balances").get(0).getAsJsonObject().get("free").getAsString(), reply.toString());
            reply = call("/api/v3/account?" + query + "&signature=" + signature.replace(signature.charAt(0), 'x'));
            assertEquals("signature not valid", reply.get("msg").getAsString(), reply.toString());
        } finally {
            field.set(null, null);
            stub.destroy();
        }
    }
}
