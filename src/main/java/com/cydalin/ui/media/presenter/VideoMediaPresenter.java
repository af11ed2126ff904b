/*
 * Base class for video presenters that drive a MediaPlaybackView: it loads a cover or preview
 * image, keeps the decoded bitmap for face marking, and forwards player-state changes (loading,
 * playing, paused, stopped, progress, duration, status) to the view. Each forward checks that the
 * view is a MediaPlaybackView and otherwise does nothing or returns null. onDestroy calls release
 * before the base logging; subclasses provide release through PlaybackController.
 */
package com.cydalin.ui.media.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.facerecog.activity.FaceSignActivity;
import com.cydalin.ui.media.view.MediaPlaybackView;
import com.cydalin.ui.media.view.PlaybackController;

/**
 * description：视频数据类
 */
public abstract class VideoMediaPresenter extends MediaBasePresenter implements PlaybackController {

    /**
     * Set by whichever of the cover and preview loads succeeds last; null until then, and read by
     * onResume and onMark.
     */
    private Bitmap bitmap;

    public VideoMediaPresenter(MediaPlaybackView view, MediaData mediaData) {
        super(view, mediaData);
    }

    protected void loadCover(final String url) {
        // A non-success status leaves the stored bitmap as it was and shows nothing.
        if (view instanceof MediaPlaybackView) {
            MediaPlaybackView mediaPlaybackView = (MediaPlaybackView) this.view;
            mediaPlaybackView.loadCover(url, new ResultCallback<Bitmap>() {
                @Override
                public void onResultCallback(int statusCode, Bitmap bitmap) {
                    if (HttpStatusChecker.isSuccess(statusCode)) {
                        onBitmapLoaded(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Uses the view's preview loader but stores into the same field as loadCover.
     */
    protected void loadThumbnail(final String url) {
        if (view instanceof MediaPlaybackView) {
            MediaPlaybackView mediaPlaybackView = (MediaPlaybackView) view;
            mediaPlaybackView.loadPreview(url, new ResultCallback<Bitmap>() {
                @Override
                public void onResultCallback(int statusCode, Bitmap bitmap) {
                    if (HttpStatusChecker.isSuccess(statusCode))
                        onBitmapLoaded(bitmap);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // release runs first, so playback resources are freed before the base class logs the
        // destroy.
        release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While no image has arrived, resume passes false to setLoadingVisible; onBitmapLoaded
        // later passes true.
        if (this.bitmap == null) {
            setLoadingVisible(false);
        }
    }

    /**
     * Logs, then passes the error code unchanged to the view's showStatus.
     */
    protected void showError(final int errorType) {
        SpLogger.logDebug("MediaBasePresenter", "show fail");
        if (view != null && view instanceof MediaPlaybackView) {
            MediaPlaybackView mediaPlaybackView = (MediaPlaybackView) view;
            mediaPlaybackView.showStatus(errorType);
        }
    }

    @Override
    public void onMark() {
        super.onMark();
        // bitmap is null if neither image has loaded, and getContext must not be null here or
        // startActivity throws.
        Intent intent = FaceSignActivity.createIntent(getContext(), bitmap);
        getContext().startActivity(intent);
    }

    /*
     * Player-screen calls handed on to the view, when it is a MediaPlaybackView.
     */

    protected View getVideoView() {
        // Returns the same view object as getPlayerView.
        return view instanceof MediaPlaybackView ? ((MediaPlaybackView) view).getVideoView() : null;
    }

    protected void updateDuration(int duration) {
        if (view instanceof MediaPlaybackView) {
            ((MediaPlaybackView) view).updateDuration(duration);
        }
    }

    protected void showLoadingState() {
        if (view instanceof MediaPlaybackView) {
            ((MediaPlaybackView) view).showLoadingState();
        }
    }

    protected void showPlayingState() {
        if (view instanceof MediaPlaybackView) {
            ((MediaPlaybackView) view).showPlayingState();
        }
    }

    protected void onStopped() {
        if (view instanceof MediaPlaybackView) {
            ((MediaPlaybackView) view).onStopped();
        }
    }

    protected void onPaused() {
        if (view instanceof MediaPlaybackView) {
            ((MediaPlaybackView) view).onPaused();
        }
    }

    /**
     * Ends in the view's onStopped, the same call as onStopped above, with a log line first.
     */
    protected void showIdle() {
        SpLogger.logDebug("MediaBasePresenter", "show idle");
        if (view != null && view instanceof MediaPlaybackView) {
            MediaPlaybackView mediaPlaybackView = (MediaPlaybackView) view;
            mediaPlaybackView.onStopped();
        }
    }

    /**
     * The state value is passed to the view's showStatus unchanged.
     */
    protected void showStatus(int state) {
        if (view != null && view instanceof MediaPlaybackView) {
            MediaPlaybackView mediaPlaybackView = (MediaPlaybackView) view;
            mediaPlaybackView.showStatus(state);
        }
    }

    /**
     * Same view call as showPlayingState, with a log line first.
     */
    protected void showPlay() {
        SpLogger.logDebug("MediaBasePresenter", "show play");
        if (view != null && view instanceof MediaPlaybackView) {
            MediaPlaybackView mediaPlaybackView = (MediaPlaybackView) view;
            mediaPlaybackView.showPlayingState();
        }
    }

    /**
     * Same view call as showLoadingState, with a log line first.
     */
    protected void showLoading() {
        SpLogger.logDebug("MediaBasePresenter", "show loading");
        if (view != null && view instanceof MediaPlaybackView) {
            MediaPlaybackView mediaPlaybackView = (MediaPlaybackView) view;
            mediaPlaybackView.showLoadingState();
        }
    }

    /**
     * Ends in the view's onPaused, the same call as onPaused above.
     */
    protected void showPause() {
        SpLogger.logDebug("MediaBasePresenter", "show pause");
        if (view != null && view instanceof MediaPlaybackView) {
            MediaPlaybackView mediaPlaybackView = (MediaPlaybackView) view;
            mediaPlaybackView.onPaused();
        }
    }

    protected View getPlayerView() {
        if (view != null && view instanceof MediaPlaybackView) {
            MediaPlaybackView mediaPlaybackView = (MediaPlaybackView) view;
            return mediaPlaybackView.getVideoView();
        }
        return null;
    }

    /**
     * Position and length reach the view unchanged, in whatever units the player supplies.
     */
    protected void updateProgress(long position, long length) {
        if (view != null && view instanceof MediaPlaybackView) {
            MediaPlaybackView mediaPlaybackView = (MediaPlaybackView) view;
            mediaPlaybackView.updateProgress(position, length);
        }
    }

    /**
     * Stores the image for onMark and passes true to setLoadingVisible, the opposite of what
     * onResume passes while no image exists.
     */
    private void onBitmapLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;
        setLoadingVisible(true);
    }
}
