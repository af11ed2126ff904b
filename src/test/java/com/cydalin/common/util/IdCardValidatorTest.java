/*
 * Checks IdCardValidator on 18-character numbers, whose last character is a check digit that may
 * be X in either case, and whose embedded birth date must exist and not lie in the future; it also
 * checks the length rules and the old 15-digit form.
 */
package com.cydalin.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {

    @Test
    public void checkDigitAndBirthDateAreChecked() {
        assertTrue(IdCardValidator.isValid("11010519491231002X"));
        assertTrue(IdCardValidator.isValid("11010519491231002x"));
        assertFalse("wrong check digit", IdCardValidator.isValid("110105194912310021"));
        assertFalse("no 31st of February", IdCardValidator.isValid("110105194902310026"));
        assertFalse("born in the future", IdCardValidator.isValid("110105299912310020"));
        // Sixteen characters fit neither the 18- nor the 15-character form.
        assertFalse(IdCardValidator.isValid("1101051949123100"));
        assertTrue("old 15-digit form", IdCardValidator.isValid("110105491231002"));
    }
}
