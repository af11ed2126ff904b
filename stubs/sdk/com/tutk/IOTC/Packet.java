/*
 * Stand-in for the camera P2P SDK (com.tutk.IOTC, native, not served by any registry). No device
 * is reachable through it: connecting reports a failed session to the listeners, and nothing
 * pretends that a camera answered.
 */
package com.tutk.IOTC;

/** Little-endian field coding of the camera's IO control messages. */
public final class Packet {
    private Packet() {
    }

    public static int byteArrayToInt_Little(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    public static short byteArrayToShort_Little(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    public static void intToByteArray_Little(int value, byte[] out, int offset) {
        out[offset] = (byte) value;
        out[offset + 1] = (byte) (value >> 8);
        out[offset + 2] = (byte) (value >> 16);
        out[offset + 3] = (byte) (value >> 24);
    }

    public static void shortToByteArray_Little(short value, byte[] out, int offset) {
        out[offset] = (byte) value;
        out[offset + 1] = (byte) (value >> 8);
    }
}
