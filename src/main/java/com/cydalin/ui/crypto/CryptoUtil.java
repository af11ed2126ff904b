package com.cydalin.ui.crypto;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the lock's temporary passwords kept on the phone: a random session key, text encrypted
 * to Base64 and back. A failure is logged and gives null.
 */
public class CryptoUtil {

    private static final String TAG = "CryptoUtil";
    private static final String AES = "AES";

    public static byte[] generateKey(int bits) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(AES);
            generator.init(bits);
            return generator.generateKey().getEncoded();
        } catch (GeneralSecurityException e) {
            SpLogger.logError(TAG, "generateKey: " + e.getMessage());
            return null;
        }
    }

    /**
     * The UTF-8 bytes of text encrypted with key, as Base64.
     */
    public static String encrypt(String text, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, AES));
            return StringUtils.bytesToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | RuntimeException e) {
            SpLogger.logError(TAG, "encrypt: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reverses encrypt: cipherText is Base64, algorithm the cipher it was made with.
     */
    public static String decrypt(String cipherText, byte[] key, String algorithm) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm));
            return new String(cipher.doFinal(StringUtils.stringToBytes(cipherText)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            SpLogger.logError(TAG, "decrypt: " + e.getMessage());
            return null;
        }
    }
}
