package com.cydalin.common.util;

import app.crypto.StaCipher;

/**
 * Encrypts a secret (such as a saved password) for storage with the app's token key, as the
 * encrypted settings do; the stored form is text.
 */
public final class CipherUtils {

    private CipherUtils() {
    }

    public static String encrypt(String plain) {
        return StringUtils.bytesToString(StaCipher.encryptWithRawKey(plain, StaCipher.keyToken));
    }

    public static String decrypt(String stored) {
        return StaCipher.decryptToString(StringUtils.stringToBytes(stored), StaCipher.keyToken);
    }
}
