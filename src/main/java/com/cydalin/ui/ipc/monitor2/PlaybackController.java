/*
 * Plays one recorded file from an IPC device into an IPCPlayer view, keeping a local three-value
 * play state of stopped, paused or playing. loadImage is the only place that sets the file path,
 * so it must run before start, which otherwise reports failure. start registers this object as the
 * device's status listener and renderer, and stop removes it. Device status and record-progress
 * callbacks for other devices are ignored; the rest become PlaybackListener calls, which are all
 * passed on to the owner's listener.
 */
package com.cydalin.ui.ipc.monitor2;

import android.text.TextUtils;
import android.view.View;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.core.p2p.protocol.media.SpRecordFileBody;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.spotmau.dev.ipc.listener.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.listener.PlayStatusListener;
import com.cydalin.spotmau.dev.ipc.listener.RecordPlayCallback;

/**
 * Acts as the PlaybackListener it forwards to, so each local event goes through one method before
 * it reaches the owner.
 */
public class PlaybackController implements PlaybackListener, PlayStatusListener, RecordPlayCallback {
    public static final String TAG = "playback$" + PlaybackController.class.getSimpleName();

    /**
     * The play state changes only through start, resume, pause and stop, never through device
     * status callbacks.
     */
    private static final int STOPPED = 0;
    private static final int PAUSED = 1;
    private static final int PLAYING = 2;

    private IPCPlayer playerView;
    private BaseIPC ipc;

    private String filePath;
    private PlaybackListener listener;

    /**
     * Starts at 0, which is STOPPED.
     */
    private int playState;
    /**
     * Set from the stream source when the device reports Playing. It serves as the progress total
     * and as the end-of-file threshold.
     */
    private long duration = 0;


    /**
     * The owner listener must not be null, because every callback dereferences it. The player view
     * starts hidden.
     */
    public PlaybackController(PlaybackListener listener, IPCPlayer playerView, BaseIPC ipc) {
        this.listener = listener;
        this.playerView = playerView;
        this.ipc = ipc;
        initView();
    }

    @Override
    public void onImageReceived(String filePath) {
        // All of these forwarders pass their arguments through unchanged.
        listener.onImageReceived(filePath);
    }


    @Override
    public void onPlayFinished(String filePath) {
        listener.onPlayFinished(filePath);
    }

    @Override
    public void onErrorMessage(String msg) {
        listener.onErrorMessage(msg);
    }

    @Override
    public void onStartFailed() {
        SpLogger.logError(TAG, "play error !!!");
        listener.onStartFailed();
    }

    @Override
    public void onPlaying() {
        listener.onPlaying();
    }

    @Override
    public void onIdle() {
        listener.onIdle();
    }


    @Override
    public void onProgress(long progress, long totalTime) {
        listener.onProgress(progress, totalTime);
    }

    @Override
    public void onConnecting() {
        listener.onConnecting();
    }

    private void initView() {
        hidePlayerView();
    }

    private void hidePlayerView() {
        // Players that are not Views skip the visibility change.
        if (playerView instanceof View) {
            ((View) playerView).setVisibility(View.GONE);
        }
    }

    private void showPlayerView() {
        if (playerView instanceof View) {
            ((View) playerView).setVisibility(View.VISIBLE);
        }
    }

    private boolean isConnected() {
        // A null ipc counts as not connected.
        return (ipc != null && ipc.isRemoteConnected());
    }

    private boolean isStopped() {
        return this.playState == STOPPED;
    }

    private boolean isPaused() {
        return this.playState == PAUSED;
    }

    private boolean isPlaying() {
        return this.playState == PLAYING;
    }


    public void loadImage(String filePath) {
        // Repeating the same path returns early without a new request. The path is recorded before
        // the result arrives, so a failed load for that path is not retried here.
        if (this.filePath != null && this.filePath.equals(filePath)) {
            return;
        }

        this.filePath = filePath;

        ipc.loadImage(filePath, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String msg) {
                SpLogger.logDebug(TAG, "req view ipc img status:" + status + ",data:" + msg);
                // Only status 200 with a non-empty message counts as success, and the message is
                // passed on as the image path.
                if (200 == status && !TextUtils.isEmpty(msg)) {
                    PlaybackController.this.onImageReceived(msg);
                }
            }
        });
    }

    public void start() {
        // Fails fast when there is no connection or loadImage has not supplied a path.
        if (!isConnected() || TextUtils.isEmpty(filePath)) {
            onStartFailed();
            return;
        }

        //如果播放器正在播放，则停止播放
        if (isPlaying()) {
            // A file that is already playing is stopped first, so start restarts it instead of
            // stacking a second playback.
            stop();
        }
        //通知展示窗口
        showPlayerView();
        SpLogger.logVerbose(TAG, "#play# start play:" + filePath);
        ipc.startPlaybackFile(playerView, 0, filePath);
        // Registering here lets onPlayStatusChanged and onRecordPlayed reach this object until
        // stop removes it.
        ipc.addStatusListener(this);
        ipc.setRenderer(this);
        // The listener is told "connecting" at once; onPlaying follows only when the device
        // reports Playing.
        onConnecting();
        //设置状态
        playState = PLAYING;
    }

    /**
     * pause if playing, otherwise resume or start
     */
    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            resumeOrStart();
        }
    }

    /**
     * 静音
     */
    public void mute() {
        if (isPlaying()) {
            // Acts only while playing; otherwise it does nothing.
            ipc.takeSnapshotForPlayer(playerView, true);
        }
    }


    /**
     * resume if paused or start
     */
    public void resumeOrStart() {
        // From STOPPED this goes through start, so the connection and path checks apply there.
        if (isPaused()) {
            resume();
        } else {
            start();
        }
    }

    /**
     * resume
     */
    public void resume() {
        SpLogger.logVerbose(TAG, "#play# resume:" + filePath);
        // Without a connection nothing happens: there is no callback and the state does not
        // change. It does not check that playback was paused.
        if (isConnected()) {
            showPlayerView();
            ipc.resumePlayback(playerView);
            onConnecting();
            playState = PLAYING;
        }

    }

    /**
     * pause playing
     */
    public void pause() {
        // Only acts from PLAYING. Unlike stop, it keeps the status listener and renderer
        // registered.
        if (isPlaying()) {
            hidePlayerView();
            SpLogger.logVerbose(TAG, "#play# pause:" + filePath);
            ipc.pausePlayback(playerView);
            onIdle();
            playState = PAUSED;
        }

    }

    /**
     * stop playing
     */
    public void stop() {
        // Works from PLAYING or PAUSED and is a no-op when already stopped.
        if (!isStopped()) {
            hidePlayerView();
            SpLogger.logVerbose(TAG, "#play# stop:" + filePath);
            ipc.stopPlayback(playerView);
            ipc.removeStatusListener(this);
            ipc.setRenderer(null);
            onIdle();
            playState = STOPPED;
            // Resets the progress to 0 against the last known duration.
            onProgress(0, duration);
        }

    }

    public void seek(int progress) {
        SpLogger.logVerbose(TAG, "seek : " + progress);
    }

    @Override
    public void onFileStatusChanged(BaseIPC ipc, String filePath, boolean isCurrentFile) {
        // Events for other devices are dropped, and the file path is sent on as the error message.
        if (!ipc.id.equals(this.ipc.id)) {
            return;
        }

        onErrorMessage(filePath);
    }

    @Override
    public void onPlayStatusChanged(BaseIPC ipc, PlayStatus status) {
        // Events from other devices are ignored. Statuses not listed below fall through with no
        // callback.
        if (!ipc.id.equals(this.ipc.id))
            return;
        SpLogger.logVerbose(TAG, "status :" + status);
        switch (status) {
            case Connecting:
            case Connected:
            case TryPlaying:
                onConnecting();
                break;
            case Playing:
                SpRecordFileBody spRecordFileBody = this.ipc.getStreamSource();
                if (spRecordFileBody != null) {
                    // Keeps the earlier duration when the device has no stream source.
                    duration = spRecordFileBody.videoTotalLen;
                }
                onPlaying();
                break;

            case IdlePwdErr:
            case IdleAuthFailed:
            case IdleUnknownErr:
            case IdleTimeout:
            case IdleUnknownDevice:
            case IdleUnsupport:
            case Idle:
                onIdle();
                break;
        }
    }

    @Override
    public void onRecordPlayed(BaseIPC ipc, IPCPlayer playView, long millis) {
        SpLogger.logVerbose(TAG, "time :" + millis);
        if (!ipc.id.equals(this.ipc.id))
            return;
        onProgress(millis, duration);
        // With duration 60000 and millis 60000, the listener gets progress(60000, 60000), then
        // stop sends onIdle and progress(0, 60000), then onPlayFinished.
        if (millis >= duration) {
            stop();
            onPlayFinished(filePath);
        }
    }
}
