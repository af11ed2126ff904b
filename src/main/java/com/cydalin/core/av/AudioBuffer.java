package com.cydalin.core.av;

/**
 * Decoded PCM: the first size bytes of data, played at pts (ms).
 */
class AudioBuffer {
    final byte[] data;
    final int size;
    final long pts;

    AudioBuffer(byte[] data, int size, long pts) {
        this.data = data;
        this.size = size;
        this.pts = pts;
    }
}
