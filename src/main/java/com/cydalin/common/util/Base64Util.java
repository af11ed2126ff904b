/*
 * Turns bytes into one-line Base64 text and text back into bytes, returning null for null input.
 */
package com.cydalin.common.util;

import android.util.Base64;

public final class Base64Util {

    private Base64Util() {
    }

    /**
     * Base64 text of the bytes, without line breaks.
     */
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] data) {
        return encode(data);
    }

    public static byte[] decode(String text) {
        // DEFAULT decoding accepts line breaks, so output of both encode and
        // Base64Coder.encodeLines decodes here.
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }
}
