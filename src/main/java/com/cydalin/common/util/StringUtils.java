package com.cydalin.common.util;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * String checks and conversions: emptiness, account and password rules, hex and Base64.
 */
public final class StringUtils {
    /** Length of the key that toKeyBytes makes (128 bits). */
    public static final int KEY_LENGTH = 16;
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** Phone number: digits, optionally led by '+', 6 to 15 digits. */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{6,15}$");
    /** Password: 6 to 24 visible ASCII characters, no spaces. */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,24}$");
    /** Base64 text without line breaks: groups of four, padded with '='. */
    private static final Pattern BASE64 = Pattern.compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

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

    /**
     * True for null, empty or only white space.
     */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /**
     * True for a text that holds more than white space and is not the word "null".
     */
    public static boolean isValid(String s) {
        return !stringEmpty(s);
    }

    /**
     * Throws IllegalArgumentException when s is null or empty.
     */
    public static String checkEmpty(String s) {
        if (isEmpty(s)) {
            throw new IllegalArgumentException("empty string");
        }
        return s;
    }

    /**
     * The text trimmed, or null when nothing is left.
     */
    public static String normalize(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        return t.isEmpty() ? null : t;
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static boolean isValidEmail(String s) {
        return isEmail(s);
    }

    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return isPhone(s);
    }

    public static boolean isValidMobile(String s) {
        return isPhone(s);
    }

    /**
     * An account is a mail address or a phone number.
     */
    public static boolean isValidAccount(String s) {
        return isEmail(s) || isPhone(s);
    }

    public static boolean isValidPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    /**
     * UTF-8 bytes of s; null for null.
     */
    public static byte[] toBytes(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Throws IllegalArgumentException for an odd length or a character that is no hex digit.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * Bytes as storable text (Base64); stringToBytes reverses it.
     */
    public static String bytesToString(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] stringToBytes(String s) {
        return s == null ? null : Base64.decode(s, Base64.NO_WRAP);
    }

    public static byte[] encodeBase64(byte[] data) {
        return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * Base64 of the UTF-8 bytes of s.
     */
    public static String encodeBase64(String s) {
        return s == null ? null : Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String s) {
        return s == null ? null : Base64.decode(s, Base64.NO_WRAP);
    }

    /**
     * The UTF-8 text held in a Base64 string, or null when it is no Base64.
     */
    public static String decodeText(String base64) {
        if (TextUtils.isEmpty(base64) || !BASE64.matcher(base64).matches()) {
            return null;
        }
        try {
            return new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
