/*
 * Plays a recorded file from an IPC device into the player view passed in through setVideoView.
 * start shows loading and sets startRequested; ensureSecureKey then checks the device key held by
 * CoapManager or requests one, and startPlayback either resumes a paused stream or starts the file
 * at offset 0 and registers this object as status listener and renderer. onPlayStatusChanged
 * drives the loading, playing and idle displays, while onRecordPlayed reports progress and stops
 * at the end. pause and stopPlayback remove both registrations. The playing, paused,
 * startRequested and secureKeyPending flags are shared between these calls and the asynchronous
 * key callback.
 */
package com.cydalin.ui.media.presenter;

import android.text.TextUtils;
import android.view.View;

import com.cydalin.business.albumplayer.bean.MediaData;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.core.p2p.protocol.media.SpRecordFileBody;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.spotmau.dev.ipc.listener.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.listener.PlayStatusListener;
import com.cydalin.spotmau.dev.ipc.listener.RecordPlayCallback;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.media.view.MediaPlaybackView;
import com.cydalin.ui.media.view.PlaybackController;

public class IpcVideoMediaPresenter extends VideoMediaPresenter implements PlaybackController, PlayStatusListener, RecordPlayCallback {
    /**
     * Starts from mediaData and is replaced by the stream's videoTotalLen once playback reports
     * Playing.
     */
    private long duration;
    private IPCPlayer playerView;
    /**
     * Set only after a successful thumbnail load, so onResume stops requesting it.
     */
    private boolean thumbLoaded = false;
    private boolean playing = false;
    /**
     * Makes startPlayback resume the stream instead of starting the file again.
     */
    private boolean paused = false;
    /**
     * Prevents a second key request while one is in flight.
     */
    private boolean secureKeyPending = false;
    /**
     * The key callback starts playback only while this is still true; stopPlayback clears it, so a
     * late key reply does not start a stopped player.
     */
    private boolean startRequested = false;

    public IpcVideoMediaPresenter(MediaPlaybackView view, MediaData mediaData) {
        super(view, mediaData);
        this.duration = mediaData.getDuration();

    }

    private boolean hasSecureKey() {
        // For a remote-only device the stored key is removed and reported missing, so
        // ensureSecureKey always requests a fresh one.
        if (this.ipcDevice.isRemoteOnly()) {
            CoapManager.getInstance().removeKey(this.ipcDevice.id);
            return false;
        }
        return CoapManager.getInstance().hasValidKey(this.ipcDevice.id);
    }

    private void requestThumbnail() {
        if (ipcDevice != null && !TextUtils.isEmpty(mediaData.getThumbnailUrl())) {

            this.ipcDevice.loadImage(mediaData.getThumbnailUrl(), new ResultCallback<String>() {
                @Override
                public void onResultCallback(int retcode, String data) {
                    SpLogger.logDebug("DevVideoMediaPresenter", "req view ipc img status:" + retcode + ",data:" + data);
                    // Needs retcode 200 and a non-empty path; otherwise thumbLoaded stays false
                    // and the next onResume tries again.
                    if (200 == retcode && !TextUtils.isEmpty(data)) {
                        loadThumbnail(data);
                        thumbLoaded = true;
                    }
                }
            });

        }
    }

    private void startPlayback() {
        // Checked again here because the key callback can call this after the connection or player
        // has changed.
        if (this.ipcDevice == null || !this.ipcDevice.isRemoteConnected() || this.playerView == null) {
            showPlayState(R.string.playback_play_error);
            return;
        }
        if (this.paused) {
            this.ipcDevice.resumePlayback(this.playerView);
        } else {
            this.ipcDevice.startPlaybackFile(this.playerView, 0, this.mediaData.getSourceUrl());
        }

        // Registered after starting; pause and stopPlayback remove both so callbacks stop while
        // not playing.
        this.ipcDevice.addStatusListener((PlayStatusListener) this);
        this.ipcDevice.setRenderer((RecordPlayCallback) this);

        this.playing = true;
        this.paused = false;
    }

    @Override
    public void onPause() {
        stopPlayback();
        ((View) this.playerView).setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((View) this.playerView).setVisibility(View.VISIBLE);
        if (!this.thumbLoaded) {
            requestThumbnail();
        }
        // A duration of 0 or less is not shown; the Playing status may supply one later.
        if (this.duration > 0) {
            updateDuration((int) this.duration);
        }
    }

    @Override
    public boolean isPlaying() {
        return this.playing;
    }

    public void stopPlayback() {
        this.playing = false;
        this.startRequested = false;
        this.paused = false;
        // The flags are cleared even when there is no device or player, so isPlaying returns false
        // afterwards.
        if (this.ipcDevice != null && this.playerView != null) {
            showIdle();
            this.ipcDevice.stopPlayback(this.playerView);
            this.ipcDevice.removeStatusListener(this);
            this.ipcDevice.setRenderer((RecordPlayCallback) null);
        }
    }
    @Override
    public void pause() {
        // Does nothing unless playing; setting paused makes the next start resume instead of
        // restarting.
        if (this.playing && this.ipcDevice != null) {
            showPause();
            this.playing = false;
            this.paused = true;
            this.ipcDevice.pausePlayback(this.playerView);
            this.ipcDevice.removeStatusListener(this);
            this.ipcDevice.setRenderer((RecordPlayCallback) null);
        }

    }

    @Override
    public void release() {
        stopPlayback();
    }

    @Override
    public void seekTo(long position) {
    }

    @Override
    public void start() {
        if (ipcDevice == null || !ipcDevice.isRemoteConnected() || playerView == null) {
            showPlayState(R.string.playback_play_error);
            return;
        }

        // Loading is shown before the key check, so it also covers the wait for a key.
        showLoading();

        this.startRequested = true;
        // ensureSecureKey(0) returns true only when a valid key is already stored; otherwise
        // playback starts from the key callback while startRequested is still true.
        if (this.ensureSecureKey(0)) {
            startPlayback();
        }
    }

    /**
     * retry counts attempts: the first call passes 0, a 500 reply then calls again with 1, and any
     * further failure shows the error and goes idle.
     */
    private boolean ensureSecureKey(final int retry) {
        if (!hasSecureKey()) {
            if (this.secureKeyPending) {
                SpLogger.logDebug("DevVideoMediaPresenter", "ipc key is acquiring#" + this.ipcDevice.id);
                return false;
            }
            this.secureKeyPending = true;
            SpLogger.logDebug("DevVideoMediaPresenter", "ipc is no secure key#" + this.ipcDevice.id);
            CoapManager.getInstance().markAcquiring(this.ipcDevice.id);
            ipcDevice.requestSecureKey((short) 7200, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int retcode, String data) {
                    // Cleared before anything else so the retry below can issue a new request.
                    secureKeyPending = false;
                    CoapManager.getInstance().unmarkAcquiring(ipcDevice.id);
                    SpLogger.logDebug("DevVideoMediaPresenter", "req ipc key#" + retcode + " id:" + ipcDevice.id + ",retry:" + retry + ",isPlaying:" + playing + ",isPause:" + paused);
                    if (HttpStatusChecker.isSuccess(retcode) && !TextUtils.isEmpty(data)) {
                        // Stores the key with 0x1C20, which equals the 7200 passed to
                        // requestSecureKey.
                        CoapManager.getInstance().updateKey(ipcDevice.id, data, (short) 0x1C20);
                        if (startRequested) {
                            startPlayback();
                        }
                    } else {
                        // retry once on a server error
                        if (retry < 1 && retcode == 500) {
                            ensureSecureKey(1);
                        } else {
                            showPlayState(R.string.ipc_play_error);
                            showIdle();
                            playing = false;
                        }
                    }
                }
            });
            return false;
        }
        return true;
    }

    @Override
    public void setVideoView(View videoView) {
        if (videoView instanceof IPCPlayer) {
            this.playerView = (IPCPlayer) videoView;
        }
    }

    @Override
    public void onFileStatusChanged(BaseIPC ipc, String id, boolean isSp) {

    }

    @Override
    public void onPlayStatusChanged(BaseIPC ipc, PlayStatus status) {
        // Events for other devices are ignored, because the status listener may be shared.
        if (!ipc.id.equals(this.ipcDevice.id)) {
            return;
        }
        SpLogger.logDebug("DevVideoMediaPresenter", "status :" + status);
        switch (status) {
            case TryPlaying:
            case Connecting:
            case Connected:
                showLoading();
                break;
            case Playing:
                // The stream source gives the real total length, which replaces the duration from
                // mediaData.
                SpRecordFileBody body = this.ipcDevice.getStreamSource();
                if (body != null) {
                    duration = body.videoTotalLen;
                    updateDuration((int) duration);
                }
                showPlayingState();
                break;

            case Idle:
            case IdleConnectErr:
            case IdleAuthFailed:
            case IdlePwdErr:
            case IdleUnknownDevice:
            case IdleTimeout:
            case IdleUnknownErr:
            case IdleUnsupport:
                // Every idle variant has the same result: the idle display is shown and playing is
                // cleared.
                showIdle();
                playing = false;
                break;
        }
    }

    @Override
    public void onRecordPlayed(BaseIPC ipc, IPCPlayer player, long time) {
        if (!ipc.id.equals(this.ipcDevice.id)) {
            return;
        }
        SpLogger.logDebug("DevVideoMediaPresenter", "time:" + time);
        updateProgress(time, this.duration);
        // Stops once the reported time reaches the duration; with a duration of 0 the first report
        // already stops playback.
        if (time >= duration) {
            stopPlayback();
        }
    }
}
