/*
 * Trims and upper-cases the input, so a lower-case x check character passes, then chooses the 15-
 * or 18-character rule by length. Both rules reject birth dates that do not exist or lie in the
 * future.
 */
package com.cydalin.common.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a resident identity card number: 18 characters (17 digits and a check digit or X, with
 * a valid birth date and the ISO 7064 MOD 11-2 check) or the older 15 digits.
 */
public final class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private IdCardValidator() {
    }

    public static boolean isValid(String id) {
        if (id == null) {
            return false;
        }
        String s = id.trim().toUpperCase(Locale.US);
        if (s.length() == 15) {
            // The 15-digit form holds a two-digit birth year at positions 6 to 11, so "19" is put
            // in front: 790215 becomes 19790215.
            return s.matches("\\d{15}") && isDate("19" + s.substring(6, 12));
        }
        if (s.length() != 18 || !s.substring(0, 17).matches("\\d{17}")) {
            return false;
        }
        if (!isDate(s.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits modulo 11 indexes CHECK; a remainder of 2
        // requires 'X' as the last character.
        return CHECK[sum % 11] == s.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date d = f.parse(yyyyMMdd, pos);
        // Non-lenient parsing, together with the full-length check, rejects impossible dates such
        // as 20230230 and rejects trailing characters.
        return d != null && pos.getIndex() == yyyyMMdd.length() && !d.after(new Date());
    }
}
