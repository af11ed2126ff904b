/*
 * Implements Demuxer over static native methods that take no handle, so nothing on the Java side
 * tells instances apart on the native side. open first closes any previous session. It then reads
 * duration, width and height from a three-int array filled by the native call, and marks the
 * instance open only when that call returns a non-negative value. readPacket and seek do nothing
 * until the instance is open. close resets the metadata to -1 and releases the native state once
 * per open.
 */
package com.cydalin.core.av.jni;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.interfaces.Demuxer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * FFmpegDemuxing
 *
 * Reads recorded media through the native WsMediaCodec library (a device part: the library does
 * not ship with this build). Without it every native call fails with a link error, which is logged:
 * open leaves duration -1, readPacket answers end of stream, and the player reports the media as
 * not playable.
 */
public class FFmpegDemuxing implements Demuxer {

    static {
        // Triggers FFmpegLibrary's static load of the native library, then its native setup,
        // before any instance exists.
        FFmpegLibrary.init();
    }

    /**
     * Atomic, so when two threads call close, only one of them reaches nativeClose.
     */
    private final AtomicBoolean opened;
    private long duration = -1;
    private int width = -1;
    private int height = -1;

    public FFmpegDemuxing() {
        opened = new AtomicBoolean(false);
    }

    @Override
    public void open(String source) {
        // Releases the previous session and resets the metadata first, so a failed open leaves
        // duration, width and height at -1.
        close();
        try {
            int[] info = new int[3];
            int ret = nativeOpen(source, info);
            // A negative return means failure; info is then ignored and the instance stays closed.
            if (ret >= 0) {
                // The array order is duration, width, height; duration arrives as an int and is
                // widened to long.
                duration = info[0];
                width = info[1];
                height = info[2];
                opened.set(true);
            }
            SpLogger.logDebug("WsIPCDemuxer", "open " + source + " --" + ret);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPCDemuxer", "open demuxer link err--" + e);
        }
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public AVPacket readPacket() {
        if (!opened.get()) return null;
        try {
            // A fresh packet is allocated on every call, so a returned packet is never overwritten
            // by a later read.
            AVPacket packet = new AVPacket();
            return nativeReadPacket(packet) >= 0 ? packet : null;
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPCDemuxer", "read packet link err--" + e);
        }
        return null;
    }

    @Override
    public void seek(long timeMs) {
        if (!opened.get()) return;
        try {
            nativeSeek(timeMs);
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPCDemuxer", "seek link err--" + e);
        }
    }

    @Override
    public void close() {
        // The metadata resets even when nothing was open, so getDuration reports -1 after any
        // close.
        duration = -1;
        width = -1;
        height = -1;
        // getAndSet turns a second close into a no-op on the native side.
        if (!opened.getAndSet(false)) return;
        try {
            nativeClose();
        } catch (UnsatisfiedLinkError e) {
            SpLogger.logError("WsIPCDemuxer", "close link err--" + e);
        }
    }

    private native static int nativeOpen(String source, int[] info);

    private native static int nativeReadPacket(AVPacket packet);

    private native static int nativeSeek(long timeMs);

    private native static void nativeClose();
}
