/*
 * Turns a non-empty string into a base-36 key derived from its MD5 digest; an empty or null string
 * gives "".
 */
package com.cydalin.common.util;

import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHasher {

    public String hashString(String string){
        if(TextUtils.isEmpty(string)){
            return "";
        }
        byte[] bytes = md5Bytes(string.getBytes());
        // BigInteger reads the 16 digest bytes as a signed number, so abs keeps the result free of
        // a minus sign and the key's length varies.
        BigInteger in = new BigInteger(bytes);
        return in.abs().toString(36);
    }

    private byte[] md5Bytes(byte[] inputBytes){
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(inputBytes);
            digest = md5.digest();
            return digest;
        } catch (NoSuchAlgorithmException e) {
            SpLogger.logError(e.getMessage());
        }
        return null;
    }
}
