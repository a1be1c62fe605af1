package anne.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AnneIDNameValidatorTest {

    @Test
    void namesThatPassForAnIdAreRefused() {
        assertTrue(AnneIDNameValidator.looksLikeAnID("1234567890"));
        assertTrue(AnneIDNameValidator.looksLikeAnID(" name"));
        assertTrue(AnneIDNameValidator.looksLikeAnID("O123456789"));
        assertFalse(AnneIDNameValidator.looksLikeAnID("l00k"));
        assertFalse(AnneIDNameValidator.looksLikeAnID("Sam"));
        assertFalse(AnneIDNameValidator.looksLikeAnID("Dave"));
    }
}
