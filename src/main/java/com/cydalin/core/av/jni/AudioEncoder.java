/*
 * Static wrapper around a native audio encoder with the same init, encode and uninit shape as
 * AudioDecoder, but with no initialized flag. Every call goes straight to native code, and link
 * errors are logged rather than thrown. encode returns -1 when the native method is missing.
 */
package com.cydalin.core.av.jni;

import com.cydalin.common.log.SpLogger;

/**
 * AudioEncoder
 */
public class AudioEncoder {
    /**
     * Nothing here guards against repeated calls, so each call initializes the native encoder
     * again.
     */
    public static void init(int bitRate, int sampleRate) {
        try {
            int code = nativeInitAudioEncoder(bitRate, sampleRate);
            SpLogger.logDebug("WsIPCAuEncoder", "init audio encoder --" + code);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPCAuEncoder", "init audio encoder err=" + e);
        }
    }

    public static void uninit() {
        try {
            int code = nativeUninitAudioEncoder();
            SpLogger.logDebug("WsIPCAuEncoder", "uninit audio encoder --" + code);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPCAuEncoder", "unInit audio encoder err=" + e);
        }
    }

    /**
     * No state check is made, so if init never ran, the result depends entirely on the native
     * side.
     */
    public static int encode(byte[] pEncData, byte[] outPcmData, int nDecodeSize) {
        try {
            return nativeEncodeAudio(pEncData, outPcmData, nDecodeSize);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPCAuEncoder", "audio decoder err=" + e);
        }
        return -1;
    }


    public static native int nativeInitAudioEncoder(int bitRate, int sampleRate);

    public static native int nativeUninitAudioEncoder();

    public static native int nativeEncodeAudio(byte[] pEncData, byte[] outPcmData, int nDecodeSize);
}
