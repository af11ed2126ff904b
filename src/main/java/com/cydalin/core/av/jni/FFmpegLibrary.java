/*
 * Loads the native media library in its static block and records success in loaded. init calls the
 * library's own native setup. Both steps log a missing library or symbol instead of throwing.
 */
package com.cydalin.core.av.jni;

import com.cydalin.common.log.SpLogger;

/**
 * FFmpegLibrary
 */
public class FFmpegLibrary {
    public static boolean loaded;

    static {
        if (!loaded) {
            try {
                System.loadLibrary("WsMediaCodec");
                loaded = true;
                SpLogger.logDebug("WsIPCDecoder", "load media lib ok");
            } catch (UnsatisfiedLinkError e) {
                SpLogger.logError("WsIPCDecoder", "load media lib err" + e);
            }
        }
    }

    private static native void nativeInitLib();

    public static void init() {
        try {
            // Runs on every call; FFmpegDemuxing and H264Decoder each call init from their static
            // blocks, so it can run more than once.
            nativeInitLib();
            SpLogger.logDebug("WsIPCDecoder", "load media lib ok");
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPCDecoder", "load media lib err" + e);
        }
    }
}
