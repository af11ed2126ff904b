/*
 * Callbacks that PlaybackController sends to its owner: image loaded, progress, state changes,
 * errors and finished playback.
 */
package com.cydalin.ui.ipc.monitor2;

public interface PlaybackListener {
    void onImageReceived(String filePath);
    void onPlayFinished(String filePath);
    void onErrorMessage(String msg);
    void onStartFailed();
    void onPlaying();
    void onIdle();
    void onProgress(long progress, long total);
    void onConnecting();
}
