package anne.http.net;

import anne.http.APITag;

import brs.http.APIServlet;
import brs.http.ParameterException;
import brs.http.ParameterParser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Server-side fetch of an http(s) URL for the browser, which the browser's CORS rules would block.
 * Only offered when Props.CORS_PROXY is on. A JSON answer is returned as it is; any other answer
 * comes back as text in "body".
 */
public final class AvoidTheDamnCors extends APIServlet.JsonRequestHandler {

    private final static String URL_PARAM = "url";
    private final static String INNERMETHOD = "innermethod";

    public AvoidTheDamnCors(){
        super(new APITag[] {APITag.A2A}, URL_PARAM, INNERMETHOD);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
        try {
            String target = ParameterParser.getString(req, URL_PARAM, true);
            String method = ParameterParser.getString(req, INNERMETHOD, false);
            if (method == null || method.isEmpty()) {
                method = "GET";
            }
            if (!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
                return bad("only GET and HEAD are proxied");
            }

            URL url = new URL(target);
            String protocol = url.getProtocol();
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                return bad("only http and https urls are proxied");
            }

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method.toUpperCase());
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(false);

            int responseCode = connection.getResponseCode();
            InputStream in = responseCode >= 200 && responseCode < 300 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder response = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line).append('\n');
                }
                reader.close();
            }
            connection.disconnect();

            String body = response.toString().trim();
            try {
                JsonElement json = JsonParser.parseString(body);
                if (json.isJsonObject() || json.isJsonArray()) {
                    return json;
                }
            } catch (Exception notJson) {
                // plain text, returned below
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("status", responseCode >= 200 && responseCode < 300 ? "good" : "bad");
            jsonObject.addProperty("code", responseCode);
            jsonObject.addProperty("body", body);
            return jsonObject;
        } catch (ParameterException e) {
            throw e;
        } catch (Exception e) {
            return bad(e.getMessage());
        }
    }

    private static JsonObject bad(String error) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("status", "bad");
        jsonObject.addProperty("error", error);
        return jsonObject;
    }
}
