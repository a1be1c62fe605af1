package brs.http;

import brs.LegacyException;

import com.google.gson.JsonElement;

/**
 * A request parameter that is missing or wrong. It carries the JSON reply (usually one of the
 * JSONResponses values) that the API answers with.
 */
public final class ParameterException extends LegacyException {

    private final transient JsonElement errorResponse;

    public ParameterException(JsonElement errorResponse) {
        super(errorResponse == null ? null : errorResponse.toString());
        this.errorResponse = errorResponse;
    }

    public JsonElement getErrorResponse() {
        return errorResponse;
    }
}
