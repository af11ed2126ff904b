/*
 * Passes text or byte arrays, with a string key turned into bytes, to the native StaV1 pack and
 * unpack calls. It also fills a set of public static key strings from StaV1.unpackType once, when
 * the class is first loaded. Every method returns null instead of calling StaV1 when the input or
 * the key is null. The methods differ only in which StaV1 call they make and how they turn the key
 * string into bytes.
 */
package app.crypto;

import com.cydalin.common.util.StringUtils;
import com.cydalin.core.sta.jni.StaV1;

public class StaCipher {
    /**
     * These are set once in the static block below. They are public and not final, so any code can
     * replace them later.
     */
    public static String keyPrimary, keySecondary, keyToken, keyCloud, keyAuth, keySign, keyBind, keyNonce, keyRoute;

    static {
        keyPrimary = StaV1.unpackType(1);
        keySecondary = StaV1.unpackType(2);
        StaV1.unpackType(3);
        StaV1.unpackType(4);
        keyToken = StaV1.unpackType(5);
        StaV1.unpackType(6);
        keyCloud = StaV1.unpackType(10);
        keyAuth = StaV1.unpackType(11);
        keySign = StaV1.unpackType(12);
        keyBind = StaV1.unpackType(13);
        keyNonce = StaV1.unpackType(14);
        keyRoute = StaV1.unpackType(15);
    }


    /**
     * The key bytes come from StringUtils.toBytes. An empty text is still passed on; only null
     * text or a null key returns null.
     */
    public static byte[] encryptText(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        return StaV1.packCharacters(text, StringUtils.toBytes(key));
    }

    public static byte[] encryptWithRawKey(String text, String key) {
        // Unlike the other methods, this one also rejects empty text, and it uses key.getBytes()
        // with the platform charset instead of StringUtils.toBytes.
        if (text == null || text.isEmpty() || key == null) {
            return null;
        }
        return StaV1.packCharacters(text, key.getBytes());
    }

    public static byte[] encryptBytes(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        // The key is converted the same way as in decryptBytes, so data packed here with one key
        // string is unpacked there with the same string.
        return StaV1.pack(data, StringUtils.toBytes(key));
    }

    public static byte[] decryptBytes(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return StaV1.unpack(data, StringUtils.toBytes(key));
    }

    /**
     * Decrypt text
     *
     * @param data encrypted binary data
     * @param key  key
     * @return The text after decryption
     */
    public static String decryptToString(byte[] data, String key) {
        // Empty data returns null here as well as null data. The key goes through key.getBytes()
        // in the platform charset, as in encryptWithRawKey, not through StringUtils.toBytes as in
        // encryptText.
        if (data == null || data.length <= 0 || key == null) {
            return null;
        }
        return StaV1.unpackToCharacters(data, key.getBytes());
    }
}
