/*
 * Forwards a signed request to the configured MEXC API host on the caller's behalf, avoiding a
 * cross-origin call from the browser. The querystring parameter holds the endpoint path plus its
 * query. The query is decoded into a map only to check that a signature is present and that any
 * timestamp is no older than 40 seconds; the original, undecoded query is what gets forwarded.
 * Only the X-MEXC-APIKEY header is copied across. The reply body is parsed and returned as JSON,
 * or replaced by a status bad object with an error message.
 */
package anne.http.net;

import anne.ANNE;
import anne.http.APITag;
import anne.props.Props;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class AvoidTheDamnCorsMexc extends APIServlet.JsonRequestHandler {

    /**
     * Parameter with the endpoint path and raw query, e.g.
     * "/api/v3/order?symbol=A&timestamp=1000&signature=x".
     */
    private final static String QUERYSTRING = "querystring";
    /**
     * Parameter naming the HTTP method for the forwarded call, passed unchanged to
     * setRequestMethod.
     */
    private final static String INNERMETHOD = "innermethod";

    public AvoidTheDamnCorsMexc(){
        super(new APITag[] {APITag.A2A}, QUERYSTRING, INNERMETHOD);
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {

        try {
            String qstring = ParameterParser.getString(req, QUERYSTRING, true);

            if (qstring == null || qstring.isEmpty()) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("status", "bad");
                jsonObject.addProperty("error", "query string is required");
                return jsonObject;
            }
            String method = ParameterParser.getString(req, INNERMETHOD, true);

            // Parse query string to extract endpoint and query parameters
            Map<String, String> queryParams = new LinkedHashMap<>();
            String endpoint;
            String params;

            if (qstring.contains("?")) {
                // The limit of 2 splits only at the first '?', so any later '?' stays inside the
                // query.
                String[] parts = qstring.split("\\?", 2);
                endpoint = parts[0]; // e.g., "/api/v3/order"
                params = parts.length > 1 ? parts[1] : "";
            } else {
                endpoint = qstring; // e.g., "/api/v3/order" if no '?' is present
                params = "";
            }

            if (!params.isEmpty()) {
                // Example: "symbol=A&timestamp=1000&signature=x" gives three pairs and a map of
                // three entries.
                String[] paramPairs = params.split("&");
                for (String pair : paramPairs) {
                    String[] keyValue = pair.split("=", 2);
                    // A pair without '=' is left out of the map but is still forwarded as part of
                    // params; a repeated key keeps its last value.
                    if (keyValue.length == 2) {
                        String key = URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8.name());
                        String value = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8.name());
                        queryParams.put(key, value);
                    }
                }
            }

            // Check if the signature parameter is present
            if (!queryParams.containsKey("signature")) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("status", "bad");
                jsonObject.addProperty("error", "signature parameter is missing");
                return jsonObject;
            }

            // Check timestamp validity
            if (queryParams.containsKey("timestamp")) {
                try {
                    long timestamp = Long.parseLong(queryParams.get("timestamp"));
                    long currentTime = System.currentTimeMillis();
                    // Example: a timestamp of 1,000,000,000 read at 1,000,050,000 gives an age of
                    // 50,000 ms, which is rejected; a timestamp in the future gives a negative age
                    // and passes, and a missing timestamp skips this check entirely.
                    long age = currentTime - timestamp;

                    // Debug print statement for timestamp age
                    System.out.println("Timestamp Age (ms): " + age);

                    if (age > 40000) { // 40,000 milliseconds = 40 seconds
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("status", "bad");
                        jsonObject.addProperty("error", "timestamp is too old (age: " + age + "" +
                                "ms)");
                        return jsonObject;
                    }
                } catch (NumberFormatException e) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("status", "bad");
                    jsonObject.addProperty("error", "invalid timestamp format");
                    return jsonObject;
                }
            }

            // The endpoint must be a path on the fixed host, so the API key header cannot go elsewhere
            if (!endpoint.isEmpty() && !endpoint.startsWith("/")) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("status", "bad");
                jsonObject.addProperty("error", "endpoint must start with /");
                return jsonObject;
            }

            // Construct the full URL with query parameters
            String fullUrl = ANNE.getPropertyService().getString(Props.MEXC_URL) + endpoint + (params.isEmpty() ? "" : "?" +
                    params);

            // Debug print statement
            System.out.println("Full URL: " + fullUrl);

            // The URL is the base plus endpoint plus the raw params, so the query reaches the host
            // exactly as the caller sent it, not rebuilt from the decoded map.
            URL url = new URL(fullUrl);

            // Open a connection to the URL
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // An unknown method name makes setRequestMethod throw ProtocolException, whose message
            // the outer catch returns.
            connection.setRequestMethod(method);
            connection.setDoOutput(false); // We are not sending a JSON body for GET requests

            // Forward headers from the original request
            Enumeration<String> headerNames = req.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String headerName = headerNames.nextElement();
                // The header name is matched case-insensitively, and every other incoming header
                // is dropped.
                if ("X-MEXC-APIKEY".equalsIgnoreCase(headerName)) {
                    String headerValue = req.getHeader(headerName);
                    connection.setRequestProperty("X-MEXC-APIKEY", headerValue);
                }
            }

            // Read response from the API
            StringBuilder response = new StringBuilder();
            try {
                int responseCode = connection.getResponseCode();
                // Statuses outside 200 to 299 are read from the error stream, so the API's own
                // error body is returned instead of an exception.
                InputStream stream = responseCode >= 200 && responseCode < 300 ? connection.getInputStream() : connection.getErrorStream();
                // getErrorStream can be null when the server sent no body, which this branch
                // reports with the status code.
                if (stream == null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("status", "bad");
                    jsonObject.addProperty("error", "empty response, HTTP status " + responseCode);
                    return jsonObject;
                }
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        stream,
                        StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                }
            } finally {
                connection.disconnect();
            }

            // Return the response as JSON
            return JsonParser.parseString(response.toString());
        } catch (Exception e) {
            // Any other failure, including a reply body that is not valid JSON, is reported with
            // the exception's message.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("status", "bad");
            jsonObject.addProperty("error", e.getMessage());
            return jsonObject;
        }
    }
}
