package brs.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

/**
 * Gson helpers. The getAs... readers take a possibly null element: a missing or JSON null value
 * gives null, 0 or false, a value of the wrong kind gives null for objects and arrays.
 */
public final class JSON {

    private JSON() {
    }

    /**
     * @throws com.google.gson.JsonParseException on text that is not JSON
     */
    public static JsonElement parse(String json) {
        return JsonParser.parseString(json);
    }

    public static String toJsonString(JsonElement json) {
        return json == null ? null : json.toString();
    }

    /**
     * A copy of a peer request with the sender's mode and announced P2P port added.
     */
    public static JsonElement prepareRequest(JsonObject json, int annodeMode, int port) {
        JsonObject request = json.deepCopy();
        request.addProperty("annode_mode", annodeMode);
        request.addProperty("announced_port", port);
        return request;
    }

    public static JsonElement cloneJson(JsonElement json) {
        return json == null ? null : json.deepCopy();
    }

    public static void addAll(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            to.add(entry.getKey(), entry.getValue());
        }
    }

    /** The text as a JSON object, or null where it is empty, not JSON or not an object. */
    public static JsonObject parseObject(String json) {
        try {
            return getAsJsonObject(parse(json));
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static JsonObject getAsJsonObject(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray getAsJsonArray(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    public static String getAsString(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int getAsInt(JsonElement e) {
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    public static long getAsLong(JsonElement e) {
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    public static boolean getAsBoolean(JsonElement e) {
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /**
     * Elements may be numbers or id strings (signed or unsigned decimal); a single value gives a
     * list of one.
     */
    public static ArrayList<Long> getAsArrayOfLongs(JsonElement e) {
        ArrayList<Long> list = new ArrayList<>();
        for (JsonElement item : items(e)) {
            String s = item.getAsString();
            list.add(s.startsWith("-") ? Long.parseLong(s) : Convert.parseUnsignedLong(s));
        }
        return list;
    }

    public static ArrayList<Byte> getAsArrayOfBytes(JsonElement e) {
        ArrayList<Byte> list = new ArrayList<>();
        for (JsonElement item : items(e)) {
            list.add(item.getAsByte());
        }
        return list;
    }

    private static JsonArray items(JsonElement e) {
        JsonArray array = new JsonArray();
        if (e == null || e.isJsonNull()) {
            return array;
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        array.add(e);
        return array;
    }

    public static void reverseJsonArray(JsonArray a) {
        for (int i = 0, j = a.size() - 1; i < j; i++, j--) {
            JsonElement tmp = a.get(i);
            a.set(i, a.get(j));
            a.set(j, tmp);
        }
    }

    /**
     * A refusal the other side may act on: {"status":"bad","soft_error":msg}.
     */
    public static JsonElement softErrorJSON(String msg) {
        JsonObject response = new JsonObject();
        response.addProperty("status", "bad");
        response.addProperty("soft_error", msg);
        return response;
    }

    /**
     * As softErrorJSON(msg), with a "handler_code" that tells the other side what to do.
     */
    public static JsonElement softErrorJSON(String msg, String detail) {
        JsonObject response = (JsonObject) softErrorJSON(msg);
        response.addProperty("handler_code", detail);
        return response;
    }

    public static JsonElement bad(String msg) {
        JsonObject response = new JsonObject();
        response.addProperty("status", "bad");
        response.addProperty("reason", msg);
        return response;
    }

    public static JsonElement good() {
        JsonObject response = new JsonObject();
        response.addProperty("status", "good");
        return response;
    }
}
