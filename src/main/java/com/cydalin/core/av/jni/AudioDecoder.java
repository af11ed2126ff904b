/*
 * Static wrapper around a native audio decoder that records whether initialization got through.
 * init must succeed before decode does any work. decode returns -1 while uninitialized, -2 when
 * the native method cannot be linked, and otherwise the native result. uninit clears the flag even
 * on a link error, so a later init tries again.
 */
package com.cydalin.core.av.jni;

import com.cydalin.common.log.SpLogger;

/**
 * AudioDecoder
 */
public class AudioDecoder {
    /**
     * volatile, so a flag set by init on one thread is visible to decode on another.
     */
    private static volatile boolean initialized;

    public static void init() {
        // Once init has succeeded, repeated calls do nothing until uninit runs.
        if (initialized) return;
        try {
            int code = nativeInitAudioDecoder();
            // Set after any native return, whatever its code, even a negative one; only a link
            // error leaves the flag false.
            initialized = true;
            SpLogger.logDebug("WsIPCAuDecoder", "init audio decoder --" + code);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPCAuDecoder", "init audio decoder err=" + e);
            initialized = false;
        }
    }
    
    public static boolean isInitialized() {
        return initialized;
    }

    public static void uninit() {
        if (!initialized) return;
        try {
            int code = nativeUninitAudioDecoder();
            SpLogger.logDebug("WsIPCAuDecoder", "uninit audio decoder --" + code);
            initialized = false;
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPCAuDecoder", "unInit audio decoder err=" + e);
            // Cleared on a link error too, so the decoder never stays marked initialized when the
            // native side cannot be reached.
            initialized = false;
        }
    }

    public static int decode(byte[] pEncData, byte[] outPcmData, int nDecodeSize) {
        // -1 here means init has not succeeded; the -2 below means the native method could not be
        // linked.
        if (!initialized) return -1;
        try {
            return nativeDecodeAudio(pEncData, outPcmData, nDecodeSize);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPCAuDecoder", "audio decoder err=" + e);
        }
        return -2;
    }

    public static native int nativeInitAudioDecoder();

    public static native int nativeUninitAudioDecoder();

    public static native int nativeDecodeAudio(byte[] pEncData, byte[] outPcmData, int nDecodeSize);
}
