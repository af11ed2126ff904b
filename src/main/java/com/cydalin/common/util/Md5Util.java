/*
 * Computes MD5 digests of strings (over their UTF-8 bytes) and of file contents, and turns them
 * into lower-case hex with StringUtils.bytesToHex, giving 32 characters. The alias methods all
 * defer to getMd5OfString. Each call takes a fresh MessageDigest, because a digest instance
 * carries state between updates.
 */
package com.cydalin.common.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public final class Md5Util {

    private Md5Util() {
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so its absence is rethrown unchecked
            // and callers need no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the UTF-8 bytes of s; null for null.
     */
    public static String getMd5OfString(String s) {
        if (s == null) {
            return null;
        }
        return StringUtils.bytesToHex(md5().digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getStringMd5(String s) {
        return getMd5OfString(s);
    }

    public static String getStringMD5(String s) {
        return getMd5OfString(s);
    }

    public static String md5(String s) {
        return getMd5OfString(s);
    }

    /**
     * MD5 of a file's content, or null when it cannot be read.
     */
    public static String getFileMd5ByPath(String path) {
        if (path == null) {
            return null;
        }
        MessageDigest digest = md5();
        try (InputStream in = new FileInputStream(path)) {
            // The file is read in 8 KB chunks so memory stays flat for large files. Only the n
            // bytes actually read are fed to the digest.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            Logger.e("Md5Util", "getFileMd5ByPath " + path + ": " + e);
            // A missing or unreadable file is logged and gives null; the partly fed digest is
            // dropped.
            return null;
        }
        return StringUtils.bytesToHex(digest.digest());
    }
}
