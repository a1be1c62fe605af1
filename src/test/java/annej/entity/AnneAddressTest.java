package annej.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import annej.crypto.AnneCrypto;

import brs.util.Convert;

import org.junit.jupiter.api.Test;

class AnneAddressTest {

    @Test
    void addressTextRoundTripsToTheAccountId() {
        AnneAddress fromKey = AnneCrypto.getInstance().getAddressFromPassphrase("receieverseed");
        long id = fromKey.getSignedLongId();
        String text = Convert.rsAccount(id);

        assertEquals(id, AnneAddress.fromEither(text).getSignedLongId());
        assertEquals(id, AnneAddress.fromEither(text.toLowerCase()).getSignedLongId());
        assertEquals(id, Convert.parseAccountId(text));
        assertEquals(id, AnneAddress.fromEither(fromKey.getID()).getSignedLongId());
        assertEquals(-1L, AnneAddress.fromEither(AnneAddress.fromId(-1L).toString()).getSignedLongId());
        assertEquals(Convert.toHexString(AnneCrypto.getInstance().getPublicKey("receieverseed")), fromKey.getPublicKeyString());
    }

    @Test
    void malformedAddressesAreRefused() {
        String text = AnneAddress.fromId(7770353147211057540L).toString();
        char last = text.charAt(text.length() - 1);
        String badCheck = text.substring(0, text.length() - 1) + (last == '0' ? '1' : '0');

        assertThrows(IllegalArgumentException.class, () -> AnneAddress.fromEither(badCheck));
        assertThrows(IllegalArgumentException.class, () -> AnneAddress.fromEither(text.substring(0, text.length() - 1)));
        assertThrows(IllegalArgumentException.class, () -> AnneAddress.fromEither("A-UUUUU-00000-00000"));
        assertThrows(IllegalArgumentException.class, () -> AnneAddress.fromEither("A-ZZZZZ-ZZZZZ-ZZZZZ"));
        assertThrows(NumberFormatException.class, () -> AnneAddress.fromEither("18446744073709551616"));
    }
}
