/*
 * Small static helpers for audio: one builds a prefixed name with slashes and parentheses
 * replaced, and two turn a PCM buffer into a logarithmic level.
 */
package com.cydalin.core.av;

import android.text.TextUtils;

public final class AudioUtils {

    public static String combineSanitized(String prefix, String name) {
        if (TextUtils.isEmpty(name))
            return null;

        // Example: prefix "rec" and name "a/b(1)" become "a-b_1", giving "rec_a-b_1".
        String str = name.replaceAll("\\/", "-");
        str = str.replaceAll("\\(", "_");
        str = str.replaceAll("\\)", "");
        if (TextUtils.isEmpty(str))
            return null;

        return prefix + "_" + str;
    }

    public static double computeLevelDb(short[] buffer, int readsize) {
        if (buffer == null || readsize < 0) {
            return -1;
        }

        double sum = 0;
        for (int i=0; i<readsize; ++i) {
            // Each 16-bit sample is scaled into -1..1 before squaring; the mean square below
            // divides by buffer.length, and 90 is then added to the result.
            double sample = (double)buffer[i] / 32768.0;
            sum += sample * sample;
        }

        double lvl = Math.log10(Math.sqrt(sum/buffer.length)) * 20;
        return 90 + lvl;
    }

    public static double computeByteLevelDb(byte[] buffer, int readsize) {
        double sum = 0;
        for (byte b : buffer) {
            sum += b * b;
        }
        return Math.log10(Math.sqrt(sum / readsize)) * 20;
    }
}
