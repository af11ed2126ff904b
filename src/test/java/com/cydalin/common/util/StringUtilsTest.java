/*
 * Covers StringUtils validation of passwords and accounts, blank and null-text checks, and
 * trimming. Also covers round trips through hex, a byte-string form and Base64, and key bytes of
 * fixed length.
 */
package com.cydalin.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void passwordIsSixToTwentyFourVisibleAsciiCharacters() {
        // abc123 has 6 characters and the next string has 24, the two bounds; the 5- and
        // 25-character strings below fall just outside them.
        assertTrue(StringUtils.isValidPassword("abc123"));
        assertTrue(StringUtils.isValidPassword("A!b@c#1234567890123456xy"));
        assertFalse(StringUtils.isValidPassword("abc12"));
        assertFalse(StringUtils.isValidPassword("A!b@c#1234567890123456xyz"));
        // A space is not a visible character, and non-ASCII letters fail even when the length
        // fits.
        assertFalse(StringUtils.isValidPassword("abc 123"));
        assertFalse(StringUtils.isValidPassword("密码密码密码"));
        assertFalse(StringUtils.isValidPassword(null));
    }

    @Test
    public void accountIsMailOrPhone() {
        // A mail address needs a dot in its domain, and a phone number may carry a leading plus;
        // five digits, or a letter among the digits, fail.
        assertTrue(StringUtils.isValidAccount("a.b@example.com"));
        assertTrue(StringUtils.isValidAccount("13800138000"));
        assertTrue(StringUtils.isValidAccount("+4915112345678"));
        assertFalse(StringUtils.isValidAccount("a.b@example"));
        assertFalse(StringUtils.isValidAccount("12345"));
        assertFalse(StringUtils.isValidAccount("1380013800a"));
    }

    @Test
    public void blankValidAndNormalize() {
        assertTrue(StringUtils.isBlank(" \t"));
        // isEmpty does not trim, unlike isBlank.
        assertFalse(StringUtils.isEmpty(" "));
        // The literal text null counts as invalid.
        assertFalse(StringUtils.isValid("null"));
        assertTrue(StringUtils.isValid("wid-1"));
        assertEquals("x", StringUtils.normalize("  x "));
        // normalize trims the text and turns all-space input into null.
        assertNull(StringUtils.normalize("   "));
        // stringEmpty trims and ignores case when it matches the text null.
        assertTrue(StringUtils.stringEmpty(" NULL "));
    }

    @Test
    public void hexAndBase64RoundTrips() {
        byte[] data = {0, 1, (byte) 0xAB, (byte) 0xFF};
        assertEquals("0001abff", StringUtils.bytesToHex(data));
        // hexToBytes accepts upper case, while bytesToHex writes lower case.
        assertArrayEquals(data, StringUtils.hexToBytes("0001ABFF"));
        assertArrayEquals(data, StringUtils.stringToBytes(StringUtils.bytesToString(data)));
        assertEquals("päss", StringUtils.decodeText(StringUtils.encodeBase64("päss")));
        // Text that is not Base64 decodes to null.
        assertNull(StringUtils.decodeText("***"));
    }

    /**
     * Two hex characters make one byte, so an odd count is rejected with an exception.
     */
    @Test(expected = IllegalArgumentException.class)
    public void oddHexIsRejected() {
        StringUtils.hexToBytes("abc");
    }

    @Test
    public void keyBytesAreSixteenLong() {
        // A 1-character key and a 19-character key both come out as 16 bytes, and the first byte
        // keeps the key's first character.
        assertEquals(16, StringUtils.toKeyBytes("k").length);
        assertEquals(16, StringUtils.toKeyBytes("0123456789abcdefXYZ").length);
        assertEquals('k', StringUtils.toKeyBytes("k")[0]);
    }
}
