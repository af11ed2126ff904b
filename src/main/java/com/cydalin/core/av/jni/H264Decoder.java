/*
 * Static wrapper around a native H.264 decoder. init opens the codec, uninit releases it, and
 * between those calls decode passes a caller-supplied output array, and decodeToYuv an AVFrame, to
 * native code. Both decode methods return the native result. They return -888 when the native
 * method cannot be linked and -777 when it throws an Exception. The static block makes sure the
 * native library is loaded and set up before any method here runs.
 */
package com.cydalin.core.av.jni;

import com.cydalin.common.log.SpLogger;

public class H264Decoder {
    static {
        FFmpegLibrary.init();
    }

    public static void init() {
        int code = 0;
        try {
            // The codec is always opened at 1280x720 with device type 0, whatever the size of the
            // stream that follows.
            code = nativeInitCodec(1280, 720, 0);
            SpLogger.logDebug("WsIPC-VideoDecoder", "init video codec --" + code);
        } catch (Exception e) {
            SpLogger.logError("WsIPC-VideoDecoder", "init video codec err--" + e);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPC-VideoDecoder", "init video codec link err--" + e);
        }
    }

    public static void uninit() {
        try {
            nativeUninitCodec();
        } catch (Exception e) {
            SpLogger.logError("WsIPC-VideoDecoder", "uninit video codec err--" + e);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPC-VideoDecoder", "uninit video codec link err--" + e);
        }
    }

    /**
     * 转换方法
     */
    public static int decode(byte[] pEncData1, byte[] pDecData1, int size, int[] outsize) {
        // The link-error handler leaves ret untouched, so -888 is returned in that case; the
        // Exception handler replaces it with -777.
        int ret = -888;
        try {
            ret = nativeDecodeH264(pEncData1, pDecData1, size, outsize);
        } catch (Exception e) {
            ret = -777;
            SpLogger.logError("WsIPC-VideoDecoder", "decodeH264 codec err--" + e);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPC-VideoDecoder", "decodeH264 codec link err--" + e);
        }
        return ret;
    }

    public static int decodeToYuv(byte[] pEndData1, int len, AVFrame avFrame) {
        // Uses the same codes as decode: -888 on a link error and -777 on an exception.
        int ret = -888;
        try {
            ret = H264Decoder.nativeDecodeH264ForYuv(pEndData1, len, avFrame);
        } catch (Exception e) {
            ret = -777;
            SpLogger.logError("WsIPC-VideoDecoder", "decodeH264 yuv codec err--" + e);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPC-VideoDecoder", "decodeH264 yuv codec link err--" + e);
        }
        return ret;
    }

    private native static int nativeInitCodec(int width, int height, int deviceType);

    private native static void nativeUninitCodec();

    private native static int nativeDecodeH264(byte[] pEncData, byte[] pDecData, int length, int[] decodeLen);

    private native static int nativeDecodeH264ForYuv(byte[] pEncData, int length, AVFrame decodeFrame);
}
