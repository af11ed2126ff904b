/*
 * Carries one demuxed packet: its type (PACKET_TYPE_VIDEO 0 or PACKET_TYPE_AUDIO 1), its encoded
 * bytes and length, its duration and its timestamp, plus public slots for decoded bytes and their
 * length. FFmpegDemuxing.readPacket creates an empty instance and passes it to native code before
 * returning it. The static block runs nativeInit once when the class loads.
 */
package com.cydalin.core.av.jni;

import com.cydalin.common.log.SpLogger;

/**
 * AVPacket
 */
public class AVPacket {
    public static final int PACKET_TYPE_VIDEO = 0;
    public static final int PACKET_TYPE_AUDIO = 1;

    private int len;
    private int type;

    private long duration;

    private long timestamp;

    private byte[] encodedData;
    public byte[] decodedData;

    /**
     * Starts at -1 rather than 0, so a decoded length of zero can be told apart from one that was
     * never set.
     */
    public int decodedLen = -1;

    public long getDuration() {
        return duration;
    }

    public byte[] getEncodedData() {
        return encodedData;
    }

    public int getLen() {
        return len;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEncodedData(byte[] encodedData) {
        this.encodedData = encodedData;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Both byte arrays are left out, so logging a packet prints only its metadata and not its
        // payload.
        return "AVPacket{" +
                "type=" + type +
                ", len=" + len +
                ", duration=" + duration +
                ", timestamp=" + timestamp +
                '}';
    }

    static {
        // No catch here, so an UnsatisfiedLinkError from nativeInit propagates and the class fails
        // to load.
        int resut = nativeInit();
        SpLogger.logDebug("WsIPCNative", "native medthod---" + resut);
    }

    private native static int nativeInit();
}
