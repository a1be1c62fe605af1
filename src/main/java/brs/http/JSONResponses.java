package brs.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The error replies of the HTTP API, each a JSON object {"errorCode": n, "errorDescription": "..."}.
 * Handlers return them or wrap them in a ParameterException; APIServlet answers with them.
 */
public final class JSONResponses {

    public static final JsonElement INCORRECT_RECIPIENT = incorrect("recipient");
    public static final JsonElement MISSING_RECIPIENT = missing("recipient");
    public static final JsonElement INCORRECT_TIMESTAMP = incorrect("timestamp");
    public static final JsonElement MISSING_SIGNATURE_HASH = missing("signatureHash");
    public static final JsonElement ERROR_NOT_ALLOWED = error(7, "Not allowed");

    static final JsonElement ERROR_INCORRECT_REQUEST = error(1, "Incorrect request");
    static final JsonElement POST_REQUIRED = error(1, "This request is only accepted using POST!");
    static final JsonElement MISSING_SECRET_PHRASE_OR_PUBLIC_KEY = missing("secretPhrase", "publicKey");
    static final JsonElement UNKNOWN_ACCOUNT = error(5, "Unknown account");
    static final JsonElement NOT_ENOUGH_FUNDS = error(6, "Not enough funds");

    private JSONResponses() {
    }

    public static JsonElement missing(String... paramNames) {
        String names = paramNames.length == 1 ? "\"" + paramNames[0] + "\""
                : "\"" + String.join("\" or \"", paramNames) + "\"";
        return error(3, names + " not specified");
    }

    public static JsonElement incorrect(String paramName) {
        return incorrect(paramName, null);
    }

    public static JsonElement incorrect(String paramName, String details) {
        return error(4, "Incorrect \"" + paramName + "\"" + (details != null ? " " + details : ""));
    }

    static JsonElement error(int errorCode, String errorDescription) {
        JsonObject response = new JsonObject();
        response.addProperty("errorCode", errorCode);
        response.addProperty("errorDescription", errorDescription);
        return response;
    }
}
