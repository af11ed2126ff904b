/*
 * Packs and reads 16- and 32-bit values, most significant byte first, at an offset in a byte
 * array.
 */
package com.cydalin.common.util;

/**
 * Big-endian (network order) numbers in byte arrays, as the camera protocol packs them.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    public static void putShort(int value, byte[] data, int offset) {
        // Only the low 16 bits of value are kept. 0x1234 gives bytes 0x12 then 0x34.
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }

    public static void putInt(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }

    public static short readShort(byte[] data, int offset) {
        // & 0xFF stops sign extension. Bytes 0xFF and 0x80 give 0xFF80, which the cast turns into
        // the short -128.
        return (short) ((data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF));
    }

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16
                | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
    }
}
