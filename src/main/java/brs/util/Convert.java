package brs.util;

import anne.utils.Consts;

import annej.entity.AnneAddress;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Conversions between ids, hex, text and chain time. Ids are 64-bit values written as unsigned
 * decimal text; an id made from a hash is its first 8 bytes read little-endian. Chain time is
 * seconds since anne.utils.Consts.EPOCH_BEGINNING.
 */
public final class Convert {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Convert() {
    }

    public static String toUnsignedLong(long objectId) {
        return Long.toUnsignedString(objectId);
    }

    /**
     * Null or empty text gives 0.
     *
     * @throws NumberFormatException when the text is not an unsigned 64-bit decimal
     */
    public static long parseUnsignedLong(String number) {
        if (number == null || number.isEmpty()) {
            return 0;
        }
        return Long.parseUnsignedLong(number.trim());
    }

    /**
     * Accepts the unsigned decimal id or the account's address text (see rsAccount). Null or
     * empty text gives 0.
     *
     * @throws RuntimeException when the text is neither
     */
    public static long parseAccountId(String account) {
        if (account == null || account.trim().isEmpty()) {
            return 0;
        }
        return AnneAddress.fromEither(account).getSignedLongId();
    }

    /**
     * The address text of an account id.
     */
    public static String rsAccount(long accountId) {
        return AnneAddress.fromId(accountId).toString();
    }

    public static long fullHashToId(byte[] hash) {
        if (hash == null || hash.length < 8) {
            throw new IllegalArgumentException("a full hash needs at least 8 bytes");
        }
        long id = 0;
        for (int i = 7; i >= 0; i--) {
            id = (id << 8) | (hash[i] & 0xffL);
        }
        return id;
    }

    public static long fullHashToId(String hash) {
        return fullHashToId(parseHexString(hash));
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(chars);
    }

    /**
     * @throws NumberFormatException on an odd length or a character that is not hex
     */
    public static byte[] parseHexString(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new NumberFormatException("odd length hex string: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new NumberFormatException("not a hex string: " + hex);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    public static byte[] toBytes(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    public static String toString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    /**
     * Null for null, empty or all-zero bytes (an unset key or signature).
     */
    public static byte[] emptyToNull(byte[] bytes) {
        return bytes == null || checkAllZero(bytes) ? null : bytes;
    }

    /**
     * True when every byte is zero (the key of a key-less account); false for null.
     */
    public static boolean checkAllZero(byte[] bytes) {
        if (bytes == null) {
            return false;
        }
        for (byte b : bytes) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * @throws ArithmeticException on overflow
     */
    public static long safeAdd(long left, long right) {
        return Math.addExact(left, right);
    }

    public static Date fromEpochTime(int epochTime) {
        return new Date(epochTime * 1000L + Consts.EPOCH_BEGINNING);
    }
}
