package com.cydalin.common.util;

public final class Md5Utils {

    private Md5Utils() {
    }

    /**
     * MD5 of the UTF-8 bytes of s, 32 lower-case hex digits.
     */
    public static String md5(String s) {
        return Md5Util.getMd5OfString(s);
    }
}
