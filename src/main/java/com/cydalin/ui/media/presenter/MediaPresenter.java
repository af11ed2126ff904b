/*
 * Drives playback of one media item through repeated calls to start(). Each call does one step:
 * fetch the source to a local file (type 1 skips this and plays its source URL), then prepare the
 * VideoView, then play. Each async step calls start() again to move on. The flags downloaded,
 * prepared and stopped record how far it has got. onPause sets stopped and rewinds, while onResume
 * clears stopped and schedules start() again. A main-looper Handler carries the delayed start, the
 * 300 ms progress polling and the download results. Share and download copy the fetched file to a
 * local store path, and only for type 5.
 */
package com.cydalin.ui.media.presenter;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.business.visitor.download.FileDownloadManager;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.IoUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.third.share.bean.ShareParams;
import com.cydalin.spotmau.util.UserSettings;
import com.cydalin.ui.media.view.MediaPlaybackView;
import com.cydalin.ui.media.view.PlaybackController;
import com.cydalin.ui.share.ShareListFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 首先判断是否已经下载过
 * <p>
 * 如果已经下载过 只进行播放和暂停操作
 * 否则开始下载
 */
public class MediaPresenter extends VideoMediaPresenter implements PlaybackController {

    /**
     * Set from getVideoView() in setVideoView. onResume, start and the progress loop use it
     * without a null check, so setVideoView must run before them.
     */
    private VideoView videoView;

    /**
     * Local file path once fetchSource succeeds, or the source URL as-is for type 1. initPlayer
     * plays from it and downloadFromDevice copies from it.
     */
    private String videoUrl;

    /**
     * Starts as the MediaData duration. If that is not positive, it is replaced by the VideoView's
     * own duration once the player is prepared.
     */
    private long duration;

    /**
     * Set by the prepared callback. Once true, later start() calls skip straight to the play step.
     */
    private boolean prepared = false;

    /**
     * Set by onPause and cleared by onResume. It blocks only the final play step, so fetching and
     * preparing can still finish while paused.
     */
    private boolean stopped;

    /**
     * Set once the file is fetched, or at once for type 1. It gates share, download, the play icon
     * and the controls.
     */
    private boolean downloaded = false;

    /**
     * Keeps onResume from loading the thumbnail again. It is set once a thumbnail load has started
     * or the URL is empty; a failed resolve leaves it false, so the next resume retries.
     */
    private boolean thumbnailReady = false;

    /**
     * Bound to the main looper, so every delayed start, progress tick and reposted download result
     * runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Polls every 300 ms and reposts itself even while the video is not playing. Only
     * stopProgressUpdates or clearing the handler in onResume/onPause ends the loop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            // Position is pushed only while playing, so a paused video does not overwrite the bar.
            // The loop still reposts itself below.
            if (videoView.isPlaying()) {
                int position = videoView.getCurrentPosition();
                updateProgress(position, duration);
            }
            handler.postDelayed(progressRunnable, 300);
        }
    };

    public MediaPresenter(MediaPlaybackView view, MediaData data) {
        super(view, data);
        duration = data.getDuration();
    }

    @Override
    public void setVideoView(View videoView) {
        // Keeps the cast result of getVideoView(); the argument passed in is not used.
        this.videoView = (VideoView) getVideoView();
    }

    private void loadThumbnail() {

        // Type 1 has a local cover path that is loaded at once. Type 5 goes through loadSource,
        // which may resolve the URL first. Any other type loads nothing and leaves thumbnailReady
        // false.
        switch (mediaData.getType()) {
            case 1:
                showLocalThumbnail(mediaData.getThumbnailUrl());
                break;

            case 5:
                loadSource(mediaData.getThumbnailUrl());
                break;
        }
    }

    private void startProgressUpdates() {
        handler.post(progressRunnable);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onShare() {
        // Only type 5 can share, and only after the fetch finished. The fetched file is first
        // copied by downloadFromDevice, and the size of that copy is checked.
        switch (mediaData.getType()) {
            case 5:
                if (downloaded) {
                    downloadFromDevice(new ResultCallback<String>() {
                        @Override
                        public void onResultCallback(int status, String filePath) {

                            if (200 == status) {

                                File photoFile = new File(filePath);

                                // 1048576 * 10 is 10 MiB. A file of exactly 10485760 bytes is
                                // already refused.
                                if (photoFile.length() >= 1048576 * 10) {
                                    showToastResource(R.string.album_media_share_size_limit);
                                } else {

                                    ShareParams params = ShareParams.createVideoShareParams(mediaData.getTitle(), "",
                                            filePath, "");

                                    // The list passed to ShareListFragment holds a single entry,
                                    // 0.
                                    ArrayList<Integer> titles = new ArrayList<>();
                                    titles.add(0);

                                    ShareListFragment dialog = ShareListFragment.newInstance(getContext(), params, titles);
                                    // Casts the context to FragmentActivity, so this presenter
                                    // must be attached to one.
                                    dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "share");
                                }

                            } else {

                                showToastResource(R.string.album_media_share_failed);
                            }
                        }
                    });
                } else {
                    showToastResource(R.string.album_downloading);
                }
                break;
        }
    }

    @Override
    public void onDownload() {
        // Same copy as onShare, but it only reports success or failure. Before the fetch finishes
        // it shows the downloading message instead.
        switch (mediaData.getType()) {
            case 5:
                if (downloaded) {

                    downloadFromDevice(new ResultCallback<String>() {
                        @Override
                        public void onResultCallback(int status, String filePath) {

                            if (200 == status) {
                                showToastResource(R.string.album_download_success);
                            } else {
                                showToastResource(R.string.album_download_failed);
                            }
                        }
                    });
                } else {
                    showToastResource(R.string.album_downloading);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Drops any delayed start, progress tick or pending hide left from before, such as the 100
        // ms hide posted by onPause, so none of them runs after resuming.
        handler.removeCallbacksAndMessages(null);
        stopped = false;

        videoView.setVisibility(View.VISIBLE);

        if (!thumbnailReady) {
            loadThumbnail();
        }

        if (duration > 0) {
            updateDuration((int) duration);
        }

        // Play icon and controls show only once a local file exists. A later fetch success turns
        // them on from the callback.
        setPlayIconVisible(downloaded);
        setControlsVisible(downloaded);

        // start() runs 200 ms later. An onPause before then removes it with the other callbacks.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        }, 200);
    }


    @Override
    public void start() {

        // Loading is shown on every call, including the re-entries from the fetch and prepare
        // callbacks. The play step later replaces it with the playing state.
        showLoadingState();

        // An out-of-date item stops here with status 3, and nothing is fetched or played.
        if (mediaData.isOutDate()) {
            showStatus(3);
            return;
        }

        // Type 1 needs no fetch, so its source URL becomes the play path directly.
        if (mediaData.getType() == 1) {
            downloaded = true;
            videoUrl = mediaData.getSourceUrl();
        }

        if (!downloaded) {

            // download video
            fetchSource(mediaData.getSourceUrl(), true, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int status, final String filePath) {

                    // On 200 the path and size are logged only if the file exists. downloaded is
                    // set regardless, and start() is re-entered to prepare the player.
                    if (200 == status) {

                        if (!TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);
                            if (file.exists()) {
                                SpLogger.logDebug("MediaBasePresenter", "download media success file:" + filePath + "#" + file.length());
                            }
                        }

                        downloaded = true;
                        videoUrl = filePath;

                        setPlayIconVisible(true);
                        setControlsVisible(true);

                        // 获取到下载地址之后开始播放
                        start();

                    } else if (status == 1009) {

                        // Status 1009 maps to showStatus 1 for data type 1 and to 0 otherwise.
                        // Every other failure maps to 2.
                        SpLogger.logDebug("MediaBasePresenter", "download media fail file no found");

                        if (mediaData.getDataType() == 1) {
                            showStatus(1);
                        } else {
                            showStatus(0);
                        }

                    } else {
                        SpLogger.logDebug("MediaBasePresenter", "download media fail status:" + status);
                        showStatus(2);
                    }
                }
            });
        } else if (!prepared) {

            // Visible before setVideoPath so the surface can be created for preparing.
            videoView.setVisibility(View.VISIBLE);

            // initialize media player
            initPlayer(new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int status, Boolean aBoolean) {

                    SpLogger.logDebug("MediaBasePresenter", "initPlayer status:" + status);

                    // Both the error listener and the exception path report false, which ends in
                    // onStopped rather than a retry.
                    if (aBoolean) {

                        prepared = true;

                        // The view's duration replaces the data's only when the data carries no
                        // positive duration.
                        if (mediaData.getDuration() <= 0) {
                            updateDuration(videoView.getDuration());
                            duration = videoView.getDuration();
                        }

                        // 初始化成功之后开始播放
                        start();

                    } else {

                        onStopped();

                    }
                }
            });

        } else if (!stopped) {

            SpLogger.logDebug("MediaBasePresenter", "start playing...#" + videoUrl);

            videoView.setVisibility(View.VISIBLE);
            // Reached only when downloaded, prepared and not stopped, for example on every resume
            // after the first full start.
            videoView.start();

            // The playing state appears 200 ms after start. onPause clearing the handler cancels
            // it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPlayingState();
                }
            }, 200);

            startProgressUpdates();
        }
    }


    private void loadSource(String url) {
        if (!TextUtils.isEmpty(url)) {

            if (url.startsWith("http")) {
                // The user token is added after '&' to http thumbnail URLs. Other values are
                // resolved through requestUrl first.
                loadThumbnail(url + "&user_token=" + UserSettings.getUserToken());
                thumbnailReady = true;
            } else {
                requestUrl(url, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int status, String s) {

                        // On failure thumbnailReady stays false, so the next onResume tries again.
                        if (200 == status) {

                            loadThumbnail(s);
                            thumbnailReady = true;
                        }
                    }
                });
            }

        } else {
            // An empty URL counts as ready, so it is never retried.
            thumbnailReady = true;
        }
    }


    @Override
    public void seekTo(long value) {
        if (videoView != null) {
            // Position is narrowed to int milliseconds for VideoView.
            videoView.seekTo((int) value);
        }
    }

    private void initPlayer(final ResultCallback<Boolean> callback) {

        // All three listeners are set before setVideoPath, so the prepared and error callbacks are
        // in place before preparing starts. The callback gets (200, true) on prepare, (-1, false)
        // on error or exception, and (1009, false) for an empty path.
        if (!TextUtils.isEmpty(videoUrl)) {

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    SpLogger.logDebug("MediaBasePresenter", "on completion#" + videoUrl);
                    onStopped();
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    if (callback != null) {
                        callback.onResultCallback(200, true);
                    }

                    // Removed after the first prepare so that a later prepare of the same view
                    // does not re-enter start() through this callback.
                    videoView.setOnPreparedListener(null);
                }
            });


            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    SpLogger.logDebug("MediaBasePresenter", "on error#" + videoUrl);
                    if (callback != null) {
                        callback.onResultCallback(-1, false);
                    }
                    // Returning true marks the error handled, so VideoView does not go on to call
                    // the completion listener.
                    return true;
                }
            });

            try {

                videoView.setVideoPath(videoUrl);

            } catch (Exception e) {
                SpLogger.logError("MediaBasePresenter", "on exception#" + e.toString());
                if (callback != null) {
                    callback.onResultCallback(-1, false);
                }
            }

        } else {
            if (callback != null) {
                callback.onResultCallback(1009, false);
            }
        }
    }

    @Override
    public void onPause() {

        // stopped blocks the play step of any start() still in flight. prepared and downloaded
        // stay set, so the next resume goes straight to play.
        stopped = true;
        reset();
        stopProgressUpdates();
        handler.removeCallbacksAndMessages(null);

        // The view is hidden 100 ms later. onResume removes this post if it comes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setVisibility(View.GONE);
            }
        }, 100);

        super.onPause();
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public void reset() {
        // Reports stopped, rewinds to 0 and stops polling, so a later start() plays from the
        // beginning.
        onStopped();
        if (videoView != null) {
            videoView.pause();
            videoView.seekTo(0);
        }

        stopProgressUpdates();
    }

    @Override
    public void pause() {
        onPaused();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void release() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        stopProgressUpdates();
    }

    private void downloadFromDevice(ResultCallback<String> callback) {

        // Runs synchronously on the calling thread. It copies the fetched file at videoUrl to the
        // path getLocalPath gives for the source URL, replacing any file there. It then reports
        // (200, storePath), or (-1, null) when the fetched file is missing or the copy throws.
        String originalPath = mediaData.getSourceUrl();
        String storePath = getLocalPath(originalPath);
        boolean ok = false;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {

            File sourceFile = new File(videoUrl);
            File targetFile = new File(storePath);

            if (sourceFile.exists()) {

                if (targetFile.exists()) {
                    targetFile.delete();
                }

                int byteSum = 0;
                int byteRead = 0;
                // Copies in 1444-byte chunks. Writing only byteRead bytes keeps the last partial
                // chunk exact.
                byte[] buffer = new byte[1444];

                inputStream = new FileInputStream(videoUrl);
                fileOutputStream = new FileOutputStream(storePath);

                while ((byteRead = inputStream.read(buffer)) != -1) {
                    byteSum += byteRead;
                    System.out.println(byteSum);
                    fileOutputStream.write(buffer, 0, byteRead);
                }

                fileOutputStream.flush();
                // Closed here on success. When an exception skips these lines, the closeQuietly
                // calls below close the streams.
                inputStream.close();
                fileOutputStream.close();

                ok = true;
            }

        } catch (Exception e) {
            SpLogger.logWarn("MediaBasePresenter", "save video fail:" + e.getMessage());
        } finally {
            IoUtil.closeQuietly(inputStream);
            IoUtil.closeQuietly(fileOutputStream);
        }

        if (ok) {
            // Only a completed copy is passed to scanMedia.
            scanMedia(storePath);
        }

        if (callback != null) {
            if (ok) {
                callback.onResultCallback(200, storePath);
            } else {
                callback.onResultCallback(-1, null);
            }
        }
    }

    private void fetchSource(String source, boolean first, final ResultCallback<String> callback) {

        // http sources go straight to FileDownloadManager, and its result is reposted onto the
        // main thread. Anything else is resolved through requestUrl; an http result is fetched by
        // one recursive call, while any other result is reported with the request status and a
        // null path.
        if (!TextUtils.isEmpty(source) && source.startsWith("http")) {
            FileDownloadManager.getInstance().startDownload(source, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int status, final String filePath) {
                    // Posting puts the caller's callback, which changes flags and views, on the
                    // main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResultCallback(status, filePath);
                            }
                        }
                    });
                }
            });
        } else {

            requestUrl(source, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int status, String s) {

                    if (200 == status && !TextUtils.isEmpty(s) && s.startsWith("http")) {
                        fetchSource(s, false, callback);
                    } else {
                        if (callback != null) {
                            callback.onResultCallback(status, null);
                        }
                    }
                }
            });
        }
    }


    private void showLocalThumbnail(String filePath) {
        loadCover(filePath);
        // A local cover counts as ready at once, with no resolve step to fail.
        thumbnailReady = true;
    }

}
