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

    /**
     * Builds one OTA image block for the lock, little-endian: status 0 (1 byte), manufacturer id
     * (2), image type (2), image version (4), file offset (4), data size (1), then the data. At most
     * {@code length} bytes of data are taken.
     */
    public static byte[] buildPacket(int length, int manId, int imgTypeId, int imgVer, int offset, byte[] data) {
        int size = Math.max(0, Math.min(length, data == null ? 0 : data.length));
        byte[] pkg = new byte[14 + size];
        int pos = 0;
        pkg[pos++] = 0;
        pos = putLE(pkg, pos, manId, 2);
        pos = putLE(pkg, pos, imgTypeId, 2);
        pos = putLE(pkg, pos, imgVer, 4);
        pos = putLE(pkg, pos, offset, 4);
        pkg[pos++] = (byte) size;
        if (size > 0) {
            System.arraycopy(data, 0, pkg, pos, size);
        }
        return pkg;
    }

    private static int putLE(byte[] buf, int pos, int value, int size) {
        for (int i = 0; i < size; i++) {
            buf[pos + i] = (byte) (value >> (i * 8));
        }
        return pos + size;
    }
}
