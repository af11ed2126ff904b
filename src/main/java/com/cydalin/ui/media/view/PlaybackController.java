/*
 * Commands a screen sends to its presenter to play, pause, seek and release, plus the video view
 * the presenter renders into.
 */
package com.cydalin.ui.media.view;

import android.view.View;

public interface PlaybackController extends IpcProvider {

    void seekTo(long position);

    void setVideoView(View videoView);

    boolean isPlaying();

    void pause();

    void release();

    void start();
}
