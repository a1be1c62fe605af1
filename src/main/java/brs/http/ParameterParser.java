package brs.http;

import brs.util.Convert;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the request parameters that handlers need. A mandatory parameter that is absent or blank
 * throws a ParameterException carrying JSONResponses.missing(name); a value that does not parse
 * throws one carrying JSONResponses.incorrect(name).
 */
public final class ParameterParser {

    private ParameterParser() {
    }

    public static String getString(HttpServletRequest req, String name, boolean isMandatory) throws ParameterException {
        String value = Convert.emptyToNull(req.getParameter(name));
        if (value == null && isMandatory) {
            throw new ParameterException(JSONResponses.missing(name));
        }
        return value;
    }

    public static byte getByte(HttpServletRequest req, String name, boolean isMandatory) throws ParameterException {
        String value = getString(req, name, isMandatory);
        if (value == null) {
            return 0;
        }
        try {
            return Byte.parseByte(value.trim());
        } catch (NumberFormatException e) {
            throw new ParameterException(JSONResponses.incorrect(name));
        }
    }

    public static long getLong(HttpServletRequest req, String name, boolean isMandatory) throws ParameterException {
        String value = getString(req, name, isMandatory);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new ParameterException(JSONResponses.incorrect(name));
        }
    }

    public static long getAmountNQT(HttpServletRequest req) throws ParameterException {
        long amountNQT = getLong(req, "amountNQT", true);
        if (amountNQT < 0) {
            throw new ParameterException(JSONResponses.incorrect("amountNQT"));
        }
        return amountNQT;
    }

    public static long getRecipientId(HttpServletRequest req) throws ParameterException {
        String value = getString(req, "recipient", false);
        if (value == null) {
            throw new ParameterException(JSONResponses.MISSING_RECIPIENT);
        }
        long recipientId;
        try {
            recipientId = Convert.parseAccountId(value.trim());
        } catch (RuntimeException e) {
            throw new ParameterException(JSONResponses.INCORRECT_RECIPIENT);
        }
        if (recipientId == 0) {
            throw new ParameterException(JSONResponses.INCORRECT_RECIPIENT);
        }
        return recipientId;
    }

    public static String getRecipientPublicKey(HttpServletRequest req) {
        return Convert.emptyToNull(req.getParameter("recipientPublicKey"));
    }

    public static int getTimestamp(HttpServletRequest req) throws ParameterException {
        String value = getString(req, "timestamp", false);
        if (value == null) {
            return 0;
        }
        try {
            int timestamp = Integer.parseInt(value.trim());
            if (timestamp < 0) {
                throw new ParameterException(JSONResponses.INCORRECT_TIMESTAMP);
            }
            return timestamp;
        } catch (NumberFormatException e) {
            throw new ParameterException(JSONResponses.INCORRECT_TIMESTAMP);
        }
    }
}
