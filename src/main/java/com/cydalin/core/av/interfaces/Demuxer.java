package com.cydalin.core.av.interfaces;

import com.cydalin.core.av.jni.AVPacket;

/**
 *  Demuxing Interface
 */
public interface Demuxer {

    /** Opens the media file; duration, width and height are known afterwards. */
    void open(String source);

    /** Duration in milliseconds, -1 when nothing is open. */
    long getDuration();

    int getWidth();

    int getHeight();

    /** The next packet of the stream, or null at the end (or on a read error). */
    AVPacket readPacket();

    /** Moves the read position to the key frame at or before timeMs. */
    void seek(long timeMs);

    void close();
}
