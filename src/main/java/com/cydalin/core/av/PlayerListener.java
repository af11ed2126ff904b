package com.cydalin.core.av;

/**
 * Callbacks of SPMediaPlayer, all delivered on the main thread.
 */
public interface PlayerListener {

    /** The first frames are decoded and playback can start. */
    void onReady();

    /** The media was opened; its duration and video size are known. */
    void onVideoInfo(MediaInfo mediaInfo);

    void onStateChanged(PlayerState state);

    /** Whether the play button should now show playing. */
    void onPlayButtonChanged(boolean isPlaying);

    /** Playback position in milliseconds, while playing. */
    void onTimeChanged(long milliseconds);
}
