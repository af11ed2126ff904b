/*
 * Reads and writes shorts, ints, longs, floats and doubles at a position in a byte array through a
 * ByteBuffer view. The view is big-endian by default, so the layout matches ByteUtil.
 */
package com.cydalin.common.util;

import java.nio.ByteBuffer;

/**
 * Big-endian (network order) numbers read from and written into byte arrays at a position.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static short readShort(byte[] data, int position) {
        // wrap starts the buffer at position and limits it to 2 bytes. It throws
        // IndexOutOfBoundsException when fewer than 2 bytes follow position.
        return ByteBuffer.wrap(data, position, 2).getShort();
    }

    public static int readInt(byte[] data, int position) {
        return ByteBuffer.wrap(data, position, 4).getInt();
    }

    public static long readLong(byte[] data, int position) {
        return ByteBuffer.wrap(data, position, 8).getLong();
    }

    public static float readFloat(byte[] data, int position) {
        // The 4 bytes are read as IEEE 754 bits, the same as Float.intBitsToFloat(readInt(data,
        // position)).
        return ByteBuffer.wrap(data, position, 4).getFloat();
    }

    public static double readDouble(byte[] data, int position) {
        return ByteBuffer.wrap(data, position, 8).getDouble();
    }

    /**
     * The view wraps data itself, so the bytes land in the caller's array. The argument order
     * (data, value, position) differs from ByteUtil.putShort.
     */
    public static void writeShort(byte[] data, short value, int position) {
        ByteBuffer.wrap(data, position, 2).putShort(value);
    }

    public static void writeInt(byte[] data, int value, int position) {
        ByteBuffer.wrap(data, position, 4).putInt(value);
    }

    public static void writeLong(byte[] data, long value, int position) {
        ByteBuffer.wrap(data, position, 8).putLong(value);
    }

    public static void writeFloat(byte[] data, float value, int position) {
        ByteBuffer.wrap(data, position, 4).putFloat(value);
    }

    public static void writeDouble(byte[] data, double value, int position) {
        ByteBuffer.wrap(data, position, 8).putDouble(value);
    }
}
