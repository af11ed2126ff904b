/*
 * Starts playback of a record file within a Context; the nested listener gets a ready notice and
 * then progress updates with the rendering player.
 */
package com.cydalin.spotmau.dev.ipc.listener;

import android.content.Context;

public interface RecordPlaybackHelper {

    void start(Context context, String file);

    interface PlaybackListener {

        /**
         * 准备就绪
         */
        void onReady(RecordPlaybackHelper helper);

        /**
         * 播放进度
         */
        void onProgress(RecordPlaybackHelper helper, IPCPlayer render, long progress);
    }
}
