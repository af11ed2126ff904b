package com.cydalin.common.util;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;

/**
 * String checks of the older screens; the account and password rules are those of StringUtils2.
 */
public final class StringUtils {
    /** Length of the key that toKeyBytes makes (128 bits). */
    public static final int KEY_LENGTH = 16;

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null, empty, only white space or the word "null".
     */
    public static boolean stringEmpty(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean phoneFormat(String s) {
        return StringUtils2.isPhone(s);
    }

    public static boolean emailFormat(String s) {
        return StringUtils2.isEmail(s);
    }

    public static boolean isPasswordSafe(String s) {
        return StringUtils2.isValidPassword(s);
    }

    /**
     * The text re-encoded as UTF-8, or null for null.
     */
    public static String ConverStrToUtf(String s) {
        if (s == null) {
            return null;
        }
        return new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    public static boolean contains(String[] items, String s) {
        return items != null && Arrays.asList(items).contains(s);
    }

    public static boolean contains(Collection<String> items, String s) {
        return items != null && items.contains(s);
    }

    /**
     * The object as JSON text.
     */
    public static String object2string(Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * A 16-byte key from the key text: its UTF-8 bytes, cut or filled up with zeros.
     */
    public static byte[] toKeyBytes(String key) {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(raw, KEY_LENGTH);
    }
}
