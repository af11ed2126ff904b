package com.cydalin.spotmau.dev.ipc;

/**
 * A decoded audio buffer: the PCM bytes and how many of them are valid.
 */
public class DecodedBuffer {
    public final byte[] data;
    public int length;

    public DecodedBuffer(int capacity) {
        this.data = new byte[capacity];
    }
}
