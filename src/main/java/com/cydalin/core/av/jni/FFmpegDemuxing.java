package com.cydalin.core.av.jni;

import com.cydalin.core.av.interfaces.Demuxer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * FFmpegDemuxing
 */
public class FFmpegDemuxing implements Demuxer {

    static {
        // Loading this class calls FFmpegLibrary.init, which loads the shared library first.
        FFmpegLibrary.init();
    }

    public FFmpegDemuxing() {
        new AtomicBoolean(false);
    }
}
