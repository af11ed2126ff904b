/*
 * Fills eight bytes from one shared SecureRandom and turns them into text with
 * StringUtils.bytesToHex.
 */
package com.cydalin.common.util;

import java.security.SecureRandom;

public final class CloudUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    private CloudUtil() {
    }

    /**
     * A new random seed, 16 hex digits.
     */
    public static String getSeed() {
        byte[] b = new byte[8];
        RANDOM.nextBytes(b);
        return StringUtils.bytesToHex(b);
    }
}
