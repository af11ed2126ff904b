/*
 * Computes the MD5 digest of a file's contents and returns it as a lowercase hex string.
 * getMD5Checksum first checks that the path is a regular file, then createChecksum streams the
 * file through a MessageDigest; any failure there yields null, which becomes an empty string.
 */
package com.cydalin.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Checksum {

    /**
     * Reads in 1024-byte chunks until read returns -1; the stream is closed in finally on every
     * path, and any caught exception is printed and gives a null result.
     */
    private static byte[] createChecksum(String filename) {
        InputStream fis = null;
        byte[] buffer = new byte[1024];
        byte[] complete = null;
        try {
            fis = new FileInputStream(filename);
            MessageDigest md = MessageDigest.getInstance("MD5");
            int numRead;
            do {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    md.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            complete = md.digest();
            return complete;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String getMD5Checksum(String filename) {
        byte[] b = null;

        if ((new File(filename)).isFile()) {
            b = createChecksum(filename);
        } else {
            return "";
        }

        if (b == null) {
            return "";
        }

        String result = "";

        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair: byte
            // 0x0a becomes 0x10a, then "10a", then "0a"; the 16 digest bytes give 32 characters.
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }

        return result;
    }

}
