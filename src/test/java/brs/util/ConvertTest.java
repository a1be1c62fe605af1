package brs.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ConvertTest {

    @Test
    void unsignedIdsRoundTripAcrossTheSignBit() {
        assertEquals("18446744073709551615", Convert.toUnsignedLong(-1L));
        assertEquals(-1L, Convert.parseUnsignedLong("18446744073709551615"));
        assertEquals(7770353147211057540L, Convert.parseAccountId("7770353147211057540"));
        assertEquals(-1883656844156229160L, Convert.parseUnsignedLong(Convert.toUnsignedLong(-1883656844156229160L)));
    }

    @Test
    void malformedIdsAreRefused() {
        assertThrows(NumberFormatException.class, () -> Convert.parseUnsignedLong("12a4"));
        assertThrows(NumberFormatException.class, () -> Convert.parseUnsignedLong("18446744073709551616"));
        assertThrows(NumberFormatException.class, () -> Convert.parseUnsignedLong("-5"));
        assertThrows(RuntimeException.class, () -> Convert.parseAccountId("not-an-account"));
    }

    @Test
    void hexRoundTripsAndIdsComeFromTheFirstEightBytesLittleEndian() {
        byte[] bytes = {0, 1, (byte) 0x7f, (byte) 0x80, (byte) 0xff, 10, 11, 12, 13};
        String hex = Convert.toHexString(bytes);
        assertEquals("00017f80ff0a0b0c0d", hex);
        assertArrayEquals(bytes, Convert.parseHexString(hex));
        assertArrayEquals(bytes, Convert.parseHexString("00017F80FF0A0B0C0D"));
        assertThrows(NumberFormatException.class, () -> Convert.parseHexString("abc"));
        assertThrows(NumberFormatException.class, () -> Convert.parseHexString("zz"));
        assertEquals(0x0c0b0aff807f0100L, Convert.fullHashToId(bytes));
        assertEquals(Convert.fullHashToId(bytes), Convert.fullHashToId(hex));
    }
}
