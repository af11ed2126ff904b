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
public class StringUtils2Test {

    @Test
    public void passwordIsSixToTwentyFourVisibleAsciiCharacters() {
        assertTrue(StringUtils2.isValidPassword("abc123"));
        assertTrue(StringUtils2.isValidPassword("A!b@c#1234567890123456xy"));
        assertFalse(StringUtils2.isValidPassword("abc12"));
        assertFalse(StringUtils2.isValidPassword("A!b@c#1234567890123456xyz"));
        assertFalse(StringUtils2.isValidPassword("abc 123"));
        assertFalse(StringUtils2.isValidPassword("密码密码密码"));
        assertFalse(StringUtils2.isValidPassword(null));
    }

    @Test
    public void accountIsMailOrPhone() {
        assertTrue(StringUtils2.isValidAccount("a.b@example.com"));
        assertTrue(StringUtils2.isValidAccount("13800138000"));
        assertTrue(StringUtils2.isValidAccount("+4915112345678"));
        assertFalse(StringUtils2.isValidAccount("a.b@example"));
        assertFalse(StringUtils2.isValidAccount("12345"));
        assertFalse(StringUtils2.isValidAccount("1380013800a"));
    }

    @Test
    public void blankValidAndNormalize() {
        assertTrue(StringUtils2.isBlank(" \t"));
        assertFalse(StringUtils2.isEmpty(" "));
        assertFalse(StringUtils2.isValid("null"));
        assertTrue(StringUtils2.isValid("wid-1"));
        assertEquals("x", StringUtils2.normalize("  x "));
        assertNull(StringUtils2.normalize("   "));
        assertTrue(StringUtils.stringEmpty(" NULL "));
    }

    @Test
    public void hexAndBase64RoundTrips() {
        byte[] data = {0, 1, (byte) 0xAB, (byte) 0xFF};
        assertEquals("0001abff", StringUtils2.bytesToHex(data));
        assertArrayEquals(data, StringUtils2.hexToBytes("0001ABFF"));
        assertArrayEquals(data, StringUtils2.stringToBytes(StringUtils2.bytesToString(data)));
        assertEquals("päss", StringUtils2.decodeText(StringUtils2.encodeBase64("päss")));
        assertNull(StringUtils2.decodeText("***"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void oddHexIsRejected() {
        StringUtils2.hexToBytes("abc");
    }

    @Test
    public void keyBytesAreSixteenLong() {
        assertEquals(16, StringUtils.toKeyBytes("k").length);
        assertEquals(16, StringUtils.toKeyBytes("0123456789abcdefXYZ").length);
        assertEquals('k', StringUtils.toKeyBytes("k")[0]);
    }
}
