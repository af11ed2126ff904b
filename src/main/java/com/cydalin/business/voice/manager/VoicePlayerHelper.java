/*
 * Plays voice clips with a single MediaPlayer that lives on a background HandlerThread. init must
 * run first, because it creates that thread and its handler; before that, play, pause and stop
 * drop their requests. Those methods post message codes 1, 2 and 4, and the handler releases any
 * current player and then either plays a clip that is already available or downloads it first,
 * coming back through DownloadCallback. State changes and percent progress go to weakly held
 * listeners and are always delivered on the main thread. playState codes are 0 downloading, 1
 * playing, 2 paused, 3 stopped and -1 error.
 */
package com.cydalin.business.voice.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cydalin.business.voice.bean.VoiceData;
import com.cydalin.business.voice.contract.VoicePlayer;
import com.cydalin.business.voice.contract.VoicePlayerListener;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.core.R;
import com.cydalin.spotmau.main.App;
import app.download.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VoicePlayerHelper implements VoicePlayer {

    static final String TAG = "VoicePlayerHelper";

    private Context appContext;
    private HandlerThread playerThread;
    private Handler playerHandler;

    private VoiceData currentVoice;
    private MediaPlayer mediaPlayer;
    /**
     * Supplies the local path, the directory and the file name, which decide whether a download is
     * needed and where it is saved.
     */
    private VoiceManager fileResolver;

    /**
     * Last state sent to listeners: 0 downloading, 1 playing, 2 paused, 3 stopped, -1 error.
     */
    private int playState;

    //播放时长
    private int progressPercent;    //当前播放进度，百分比
    private int durationMs;
    private int positionMs;         //播放位置

    /**
     * Weak references keep the helper from holding listeners alive; cleared entries stay in the
     * list and are skipped when notifying.
     */
    private ArrayList<WeakReference<VoicePlayerListener>> listeners = new ArrayList<>();
    /**
     * Package-private so that DownloadCallback can post its result tasks to the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public void init(Context context, VoiceManager resolver) {
        this.fileResolver = resolver;
        // Keeps the application context so the helper holds no Activity.
        this.appContext = context.getApplicationContext();
        playerThread = new HandlerThread("VoicePlayer");
        playerThread.start();
        playerHandler = new Handler(playerThread.getLooper(), handlerCallback);
    }

    public void play(VoiceData voiceData) {
        if (voiceData == null) return;
        Message m = Message.obtain();
        m.obj = voiceData;
        m.what = 1; // 开始播放
        // Before init, playerHandler is null and the request is dropped without any status change.
        if (playerHandler != null) playerHandler.sendMessage(m);
    }

    public void pause() {
        Message m = Message.obtain();
        m.what = 2; // 暂停
        if (null != playerHandler) playerHandler.sendMessage(m);
    }

    public void stop() {
        Message m = Message.obtain();
        m.what = 4; // 停止
        if (null != playerHandler) playerHandler.sendMessage(m);
    }

    public void addListener(VoicePlayerListener listener) {
        if (listener != null && ListUtils.indexOf(listeners, listener) < 0) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    public void removeListener(VoicePlayerListener listener) {
        if (listener != null) {
            int index = ListUtils.indexOf(listeners, listener);
            // The bounds check keeps remove from throwing when indexOf returns -1 or a stale
            // index.
            if (index >= 0 && index < listeners.size())
                listeners.remove(index);
        }
    }

    /**
     * Works on the caller's thread with a throwaway player and rounds to the nearest second with a
     * floor of 1: 1499 ms gives (1499+500)/1000 = 1, 2500 ms gives 3, and 200 ms gives 0, raised
     * to 1. An IOException also returns 1, and finally releases the player on every path.
     */
    public int getDurationSeconds(String filePath) {
        MediaPlayer tempPlayer = new MediaPlayer();
        try {
            tempPlayer.setDataSource(filePath);
            tempPlayer.prepare();
            int d = (tempPlayer.getDuration() + 500) / 1000;
            return Math.max(1, d);
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        } finally {
            tempPlayer.release();
        }
        return 1;
    }

    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 开始播放
                    VoiceData voiceData = (VoiceData) msg.obj;
                    SpLogger.logDebug(TAG, "start play:" + voiceData);
                    // A new play first releases the old player and reports the old voice as
                    // stopped (3), before currentVoice is replaced.
                    if (mediaPlayer != null) {
                        releasePlayer();
                        notifyStatusChanged(currentVoice, 3); // 停止
                    }
                    String voicePath = fileResolver.getVoicePath(voiceData);
                    currentVoice = voiceData;
                    // Plays at once when the file exists or the voice is local (id 0 or below);
                    // otherwise it downloads first and sends state 0.
                    if (new File(voicePath).exists() || isLocalVoice(voiceData)) {
                        playVoice(voiceData);
                    } else {
                        downloadVoice(voiceData);
                    }
                    break;
                case 4: // 停止
                    SpLogger.logDebug(TAG, "stop:" + currentVoice);
                    // Acts only when a player exists, so a stop during a download sends no status
                    // from here.
                    if (mediaPlayer != null) {
                        releasePlayer();
                        onStopped();
                    }
                    break;
                case 2: // 暂停
                    SpLogger.logDebug(TAG, "pause:" + currentVoice);
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        onPaused();
                    }
                    break;
                // Resumes a paused player and reports state 1 again, which restarts progress
                // updates.
                case 3: // 继续播放
                    SpLogger.logDebug(TAG, "restart:" + currentVoice);
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        onPlaying();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Runs on the player thread. When reached from another thread, such as the main thread through
     * DownloadSuccessTask, the call is posted to the player thread. MediaPlayer.create returns null
     * on failure, and the resulting exception below is reported as state -1.
     */
    final void playVoice(final VoiceData voiceData) {
        // Called from another thread, the work is reposted to the player thread; the inner check
        // skips it if another play has since replaced currentVoice or a player already exists.
        if (Looper.myLooper() != playerHandler.getLooper()) {
            playerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (voiceData == currentVoice && mediaPlayer == null) playVoice(voiceData);
                }
            });
            return;
        }
        try {
            if (isLocalVoice(voiceData)) {
                // Id 0 plays the bundled default clip, and a negative id treats the voice URL as a
                // playable Uri with no download.
                if (voiceData.getId() == 0) {
                    // 默认语音
                    mediaPlayer = MediaPlayer.create(appContext, R.raw.def_welcome_home);
                } else {
                    mediaPlayer = MediaPlayer.create(appContext, Uri.parse(voiceData.getUrl()));
                }
            } else {
                String voicePath = fileResolver.getVoicePath(voiceData);
                mediaPlayer = MediaPlayer.create(appContext, Uri.parse(voicePath));
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    onPlaying();
                }
            });
            // Progress 100 is sent before release so listeners see the clip end, and then state 3
            // follows.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    SpLogger.logDebug(TAG, "on completion:" + currentVoice);
                    notifyProgress(currentVoice, 100);
                    releasePlayer();
                    onStopped();
                }
            });
            // Releases the player and reports -1 instead of trying to recover.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    SpLogger.logDebug(TAG, "on error:" + currentVoice);
                    releasePlayer();
                    onPlayError();
                    return false;
                }
            });
        } catch (Exception ex) {
            onPlayError();
        }
    }

    private boolean isLocalVoice(VoiceData voiceData) {
        // Ids of 0 or below mark voices that are never downloaded.
        return voiceData.getId() <= 0;
    }

    private void downloadVoice(final VoiceData voiceData) {
        SpLogger.logDebug(TAG, "start download:" + voiceData);
        // State 0 is sent before the URL check, so an empty URL gives listeners 0 and then -1.
        onDownloading();
        String url = null;
        if (TextUtils.isEmpty(voiceData.getUrl())) {
            onPlayError();
            return;
        }
        if (voiceData.getUrl().startsWith("http")) {
            url = voiceData.getUrl();
        } else if (voiceData.getUrl().startsWith("/")) {
            url = "http://" + App.getInstance().getConfig().getHost() + voiceData.getUrl();
        } else {
            url = "http://" + App.getInstance().getConfig().getHost() + File.separator + voiceData.getUrl();
        }
        // Saves under the resolver's directory and file name; DownloadCallback returns the result
        // on the main thread, and playVoice then moves it to the player thread.
        FileDownloader.getInstance().download(url, fileResolver.getVoiceDir(), fileResolver.getFileName(voiceData), new DownloadCallback(this, voiceData));
    }

    private void onDownloading() {
        playState = 0;
        notifyStatusChanged(currentVoice, playState);
    }

    /**
     * Only the playing state starts progress updates; every other state removes them.
     */
    private void onPlaying() {
        playState = 1;
        notifyStatusChanged(currentVoice, playState);
        startProgressUpdates();
    }

    private void onPaused() {
        playState = 2;
        notifyStatusChanged(currentVoice, playState);
        stopProgressUpdates();
    }

    /**
     * Package-private so that DownloadFailTask can call it from the main thread; removeCallbacks
     * may be called from any thread.
     */
    final void onPlayError() {
        playState = -1;
        notifyStatusChanged(currentVoice, playState);
        stopProgressUpdates();
    }

    private void onStopped() {
        playState = 3;
        notifyStatusChanged(currentVoice, playState);
        stopProgressUpdates();
    }

    /**
     * Clearing mediaPlayer at the end is what the null checks in the handler, in playVoice's
     * reposted task and in progressUpdater depend on.
     */
    private void releasePlayer() {
        SpLogger.logDebug(TAG, "release:" + currentVoice);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ex) {
                // The player is not in a state that can be stopped; it is released below.
            }
            mediaPlayer.release();
            mediaPlayer.setOnCompletionListener(null);
            stopProgressUpdates();
            mediaPlayer = null;
        }
    }

    /**
     * Posts at once, so the first progress value is sent without waiting one second.
     */
    private void startProgressUpdates() {
        playerHandler.post(progressUpdater);
    }

    private void stopProgressUpdates() {
        playerHandler.removeCallbacks(progressUpdater);
    }

    /**
     * Reschedules itself every second only while the player is playing, so pausing, stopping or
     * releasing ends the loop. Example: 4500 ms of 12000 ms gives 4500*100/12000 = 37 by integer
     * division. When the duration is 0 or less, the previous percent is sent again.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                durationMs = mediaPlayer.getDuration();
                if (durationMs > 0) {
                    positionMs = mediaPlayer.getCurrentPosition();
                    progressPercent = positionMs * 100 / durationMs;
                }
                notifyProgress(currentVoice, progressPercent);
                playerHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Posts one runnable per live listener to the main thread; voiceData and status are captured
     * now, while the log line reads currentVoice only when the runnable runs.
     */
    private void notifyStatusChanged(final VoiceData voiceData, final int status) {
        for (int i = 0; i < listeners.size(); i++) {
            final VoicePlayerListener listener = listeners.get(i).get();
            if (listener != null)
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SpLogger.logDebug(TAG, "notifyStatusChange:" + status + ",mCurrentVoiceData:" + currentVoice.getName());
                        listener.onStatusChanged(voiceData, status);
                    }
                });
        }
    }

    /**
     * Like notifyStatusChanged, but sends percent progress, captured at the time of the call.
     */
    private void notifyProgress(final VoiceData voiceData, final int progress) {
        for (int i = 0; i < listeners.size(); i++) {
            final VoicePlayerListener listener = listeners.get(i).get();
            if (listener != null)
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(voiceData, progress);
                    }
                });
        }
    }
}
