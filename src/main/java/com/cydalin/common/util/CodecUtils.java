package com.cydalin.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text kept in the database in encoded form (Base64 of UTF-8).
 */
public final class CodecUtils {

    private CodecUtils() {
    }

    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException when the text is not encoded.
     */
    public static String decode(String encoded) {
        return encoded == null ? null : new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
