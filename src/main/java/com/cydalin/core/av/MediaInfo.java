package com.cydalin.core.av;

/**
 * What the demuxer found in the opened media: duration in milliseconds and the video size.
 */
public class MediaInfo {
    public long duration;
    public int width;
    public int height;

    @Override
    public String toString() {
        return "MediaInfo [duration=" + duration + ", width=" + width + ", height=" + height + "]";
    }
}
