package com.cydalin.common.util;

import android.util.Base64;

public final class Base64Coder {

    private Base64Coder() {
    }

    /**
     * Base64 text of the bytes broken into lines of 76 characters.
     */
    public static String encodeLines(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decodeLines(String text) {
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }
}
