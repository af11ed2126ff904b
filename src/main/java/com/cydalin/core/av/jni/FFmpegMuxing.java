package com.cydalin.core.av.jni;

import com.cydalin.core.av.interfaces.Muxer;

/**
 * FFmpegMuxing
 */
public class FFmpegMuxing implements Muxer {

    static {
        // Loading this class calls FFmpegLibrary.init, so the shared library load is attempted
        // first.
        FFmpegLibrary.init();
    }

    // Not implemented; always throws.
    public void finish() {
        throw null;
    }

    // Not implemented; always throws.
    public void writePacket(byte[] buf, int size, long pts) {
        throw null;
    }

    // Not implemented; always throws.
    public void writePacketWithFlag(byte[] buf, int size, boolean flag, long pts) {
        throw null;
    }
}
