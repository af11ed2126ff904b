/*
 * Wraps the native Xtea library's encrypt and decrypt calls for string and byte payloads,
 * returning null for null input instead of calling native code. The Payload methods derive key
 * bytes through StringUtils.toKeyBytes, while the WithKey methods pass the key string's own bytes.
 */
package com.cydalin.core.coap.extend;

import com.cydalin.common.util.StringUtils;
import com.cydalin.core.jni.xtea.Xtea;

public class Security {
    public static byte[] encryptPayload(String srcMsg, String seckey) {
        if (srcMsg == null||seckey==null) return null;
        return Xtea.EncryptByte(srcMsg, StringUtils.toKeyBytes(seckey));
    }

    public static String decryptWithKey(byte[] encryptedMsg, String key) {
        // Unlike decryptPayload, this also rejects an empty array.
        if (encryptedMsg == null || encryptedMsg.length <= 0||key==null) return null;
        return Xtea.DecryptByteKey(encryptedMsg, key.getBytes());
    }

    public static String decryptPayload(byte[] encryptedMsg,String seckey) {
        if (encryptedMsg == null||seckey==null) return null;
        return Xtea.DecryptByteKey(encryptedMsg, StringUtils.toKeyBytes(seckey));
    }

    public static byte[] decryptPayloadBytes(byte[] encryptedMsg,String seckey){
        if (encryptedMsg == null||seckey==null) return null;
        return Xtea.DecryptBytes(encryptedMsg, StringUtils.toKeyBytes(seckey));
    }

    public static byte[] encryptWithKey(String srcMsg, String key) {
        if (srcMsg == null || srcMsg.isEmpty()||key==null) return null;
        // getBytes uses the platform default charset, so key bytes can differ between platforms.
        return Xtea.EncryptByte(srcMsg, key.getBytes());
    }

    static {
        // Runs once at class initialization; a missing library throws UnsatisfiedLinkError there.
        System.loadLibrary("Xtea");
    }
}
