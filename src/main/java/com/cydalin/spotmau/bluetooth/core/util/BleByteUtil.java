package com.cydalin.spotmau.bluetooth.core.util;

/**
 * Byte helpers for BLE frames.
 */
public class BleByteUtil {

    /**
     * Reads up to four bytes as an unsigned big-endian number; null or empty gives 0.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        if (bytes == null) {
            return value;
        }
        for (int i = 0; i < bytes.length && i < 4; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}
