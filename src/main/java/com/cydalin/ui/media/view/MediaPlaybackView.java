/*
 * Callbacks a video presenter uses to drive a playback screen: state changes, the status panel,
 * progress and duration, cover and preview loading, and access to the video view it renders into.
 */
package com.cydalin.ui.media.view;

import android.graphics.Bitmap;
import android.view.View;

import com.cydalin.common.ResultCallback;

public interface MediaPlaybackView extends MediaView {

    void updateProgress(long position, long duration);

    void loadCover(String url, ResultCallback<Bitmap> callback);

    void loadPreview(String url, ResultCallback<Bitmap> callback);

    void showStatus(int status);

    void onStopped();

    void updateDuration(int duration);

    void showPlayingState();

    void showLoadingState();

    void onPaused();

    View getVideoView();
}
