/*
 * Holds one decoded picture as three separate Y, U and V planes with their byte counts, plus its
 * size, timestamp, pixel format and picture type. H264Decoder.decodeToYuv hands an instance to
 * native code, which can reach the public fields and setters. The static block runs nativeInit
 * once when the class loads and logs its return code.
 */
package com.cydalin.core.av.jni;

import com.cydalin.common.log.SpLogger;

/**
 * AVFrame
 */
public class AVFrame {
    public byte[] y;
    public byte[] u;
    public byte[] v;

    /**
     * Sizes start at 0, so a frame that was never filled reports empty planes.
     */
    public int ySize = 0;
    public int uSize = 0;
    public int vSize = 0;

    //pixels
    public int width;
    public int height;

    public long pts;

    public int pixelFormat;
    public int pictureType;

    static {
        // Unlike the message classes, this block does not catch UnsatisfiedLinkError, so a link
        // failure stops AVFrame from loading at all.
        int resut = nativeInit();
        SpLogger.logDebug("WsIPCNative", "native av frame init=" + resut);
    }

    private native static int nativeInit();

    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPictureType(int frameType) {
        this.pictureType = frameType;
    }

    public void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setPts(long pts) {
        this.pts = pts;
    }

    public void setYUV(byte[] y, int ySize, byte[] u, int uSize, byte[] v, int vSize) {
        this.y = y;
        this.ySize = ySize;
        this.u = u;
        this.uSize = uSize;
        this.v = v;
        this.vSize = vSize;
    }
}
