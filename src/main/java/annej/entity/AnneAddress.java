package annej.entity;

import anne.ANNE;
import anne.crypto.Crypto;
import anne.props.Props;

import brs.props.PropertyService;
import brs.util.Convert;

import java.nio.ByteBuffer;

/**
 * An account address: the 64-bit account id, optionally with the account's public key. As text
 * it is the id as unsigned decimal (getID) or the address text (toString): the network's
 * Props.ADDRESS_PREFIX, then the id in 13 Crockford base-32 digits and 2 check digits (the first
 * 10 bits of SHA-256 of the id), in groups of five, e.g. "A-0ZZZZ-ZZZZZ-ZZZ8G". Reading an address
 * text ignores case, the prefix and the digit look-alikes O, I and L.
 */
public class AnneAddress {

    private static final String ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
    private static final int ID_DIGITS = 13;
    private static final int CHECK_DIGITS = 2;

    private final long id;
    private byte[] publicKey;

    private AnneAddress(long id) {
        this.id = id;
    }

    public static AnneAddress fromId(long id) {
        return new AnneAddress(id);
    }

    /**
     * From a signed or unsigned decimal id or from address text.
     *
     * @throws IllegalArgumentException when the text is neither (NumberFormatException for a bad
     *                                  number)
     */
    public static AnneAddress fromEither(String text) {
        if (text == null) {
            throw new IllegalArgumentException("no address");
        }
        String t = text.trim();
        if (t.matches("-?[0-9]+")) {
            return new AnneAddress(t.startsWith("-") ? Long.parseLong(t) : Long.parseUnsignedLong(t));
        }
        return new AnneAddress(decode(t));
    }

    private static long decode(String text) {
        String[] groups = text.split("-");
        if (groups.length < 4) {
            throw new IllegalArgumentException("not an address: " + text);
        }
        String digits = groups[groups.length - 3] + groups[groups.length - 2] + groups[groups.length - 1];
        if (digits.length() != ID_DIGITS + CHECK_DIGITS) {
            throw new IllegalArgumentException("not an address: " + text);
        }
        long id = 0;
        for (int i = 0; i < ID_DIGITS; i++) {
            int value = digitValue(digits.charAt(i), text);
            if (i == 0 && value > 15) {
                throw new IllegalArgumentException("not an address: " + text);
            }
            id = (id << 5) | value;
        }
        int check = digitValue(digits.charAt(ID_DIGITS), text) << 5 | digitValue(digits.charAt(ID_DIGITS + 1), text);
        if (check != checkValue(id)) {
            throw new IllegalArgumentException("address check digits do not match: " + text);
        }
        return id;
    }

    private static int digitValue(char c, String text) {
        char u = Character.toUpperCase(c);
        if (u == 'O') {
            u = '0';
        } else if (u == 'I' || u == 'L') {
            u = '1';
        }
        int value = ALPHABET.indexOf(u);
        if (value < 0) {
            throw new IllegalArgumentException("not an address: " + text);
        }
        return value;
    }

    private static int checkValue(long id) {
        byte[] hash = Crypto.sha256().digest(ByteBuffer.allocate(8).putLong(id).array());
        return ((hash[0] & 0xff) << 2) | ((hash[1] & 0xff) >>> 6);
    }

    /**
     * The id as unsigned decimal text.
     */
    public String getID() {
        return Long.toUnsignedString(id);
    }

    public Long getSignedLongId() {
        return id;
    }

    /**
     * The public key as hex, or null when it is not known.
     */
    public String getPublicKeyString() {
        return Convert.toHexString(publicKey);
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * The address text.
     */
    @Override
    public String toString() {
        StringBuilder digits = new StringBuilder();
        for (int i = ID_DIGITS - 1; i >= 0; i--) {
            digits.append(ALPHABET.charAt((int) ((id >>> (5 * i)) & 31)));
        }
        int check = checkValue(id);
        digits.append(ALPHABET.charAt(check >>> 5)).append(ALPHABET.charAt(check & 31));
        return prefix() + "-" + digits.substring(0, 5) + "-" + digits.substring(5, 10) + "-" + digits.substring(10);
    }

    private static String prefix() {
        PropertyService propertyService = ANNE.getPropertyService();
        return propertyService == null ? Props.ADDRESS_PREFIX.getDefaultValue() : propertyService.getString(Props.ADDRESS_PREFIX);
    }
}
