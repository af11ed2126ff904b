package com.cydalin.common.util;

import android.util.Base64;

public final class Base64Utils {

    private Base64Utils() {
    }

    /**
     * Base64 of the bytes (ASCII bytes, no line breaks).
     */
    public static byte[] encode(byte[] data) {
        return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
    }
}
