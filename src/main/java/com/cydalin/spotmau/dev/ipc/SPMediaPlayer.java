/*
 * SurfaceView player that keeps its media state and current time in atomics and reports their
 * changes to a PlayerListener on the main thread. PositionPoller runs every 16 ms on timerHandler
 * while polling is set, handing a token to pollSignal each time. Surface callbacks keep clipRect
 * matched to the surface size and, once the state is Prepared, resume whichever renderer is set.
 */
package com.cydalin.spotmau.dev.ipc;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.jni.FFmpegDemuxing;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class SPMediaPlayer extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * A SynchronousQueue has no capacity, so each put by the poller blocks until a consumer takes
     * the token.
     */
    SynchronousQueue<Object> pollSignal;
    private final SurfaceHolder surfaceHolder;
    /**
     * Starts at 10x10 and is resized in surfaceChanged under the surfaceHolder lock.
     */
    private Rect clipRect;
    /**
     * duration starts at -1 and currentTime at 0.
     */
    public AtomicLong duration, currentTime;
    private com.cydalin.spotmau.dev.ipc.SPMediaPlayer.RenderTask fallbackRenderer;
    private PrepareTask surfaceRenderer;
    private Handler timerHandler;
    private AtomicBoolean polling;
    private Runnable pollTask;
    private com.cydalin.spotmau.dev.ipc.SPMediaPlayer.PlayerListener listener;
    private Handler mainHandler;
    private AtomicReference<com.cydalin.spotmau.dev.ipc.SPMediaPlayer.MediaState> mediaState;

    /**
     * The value is stored first and then posted to the main thread; the listener receives it only
     * if the state is Playing when the post runs.
     */
    private void setCurrentTime(long ts) {
        currentTime.set(ts);
        dispatchTime(ts);
    }

    /**
     * The state is stored before dispatch, so later dispatchTime runs check the new state.
     */
    private void setMediaState(com.cydalin.spotmau.dev.ipc.SPMediaPlayer.MediaState state) {
        mediaState.set(state);
        dispatchState(state);
    }

    public long getCurrentTime() {
        return currentTime.get();
    }

    public long getDuration() {
        return duration.get();
    }

    public com.cydalin.spotmau.dev.ipc.SPMediaPlayer.MediaState getMediaState() {
        return mediaState.get();
    }

    public void setMediaSource(String url) {

    }

    public com.cydalin.spotmau.dev.ipc.SPMediaPlayer.PlayerListener getsetOnSPMediaPlayerListener() {
        return listener;
    }

    public void setOnSPMediaPlayerListener(com.cydalin.spotmau.dev.ipc.SPMediaPlayer.PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Each run blocks on pollSignal until the token is taken and then reschedules itself, giving
     * at most about 60 ticks per second.
     */
    private class PositionPoller implements Runnable {
        @Override
        public void run() {
            if (polling.get()) {
                try {
                    pollSignal.put(new Object());
                } catch (InterruptedException e) {
                    // After an interrupt the tick is lost, but the task is still rescheduled
                    // below.
                    SpLogger.logDebug("WsIPCMediaPlayer", "interrupted put timer!");
                }
            }
            // polling is checked again because it may have been cleared while put was blocked.
            if (polling.get() && timerHandler != null) {
                timerHandler.postDelayed(pollTask, 16);
            }
        }
    }

    public enum MediaState {
        Idle, Initializing, Initialized, Seeking, Preparing, Prepared, Playing, Paused
    }

    public SPMediaPlayer(Context context) {
        this(context, null);
    }

    public SPMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        Paint videoPaint = new Paint();
        clipRect = new Rect(0, 0, 10, 10);
        duration = new AtomicLong(-1);
        currentTime = new AtomicLong(0);
        AtomicLong currentAudioTime = new AtomicLong(-1);
        AtomicLong audioTime = new AtomicLong(-1);
        AtomicLong currentVideoTime = new AtomicLong(-1);
        AtomicLong videoTime = new AtomicLong(-1);
        AtomicLong videoCutoff = new AtomicLong(-1);
        AtomicLong startAudioCommand = new AtomicLong(-1);
        AtomicLong startVideoCommand = new AtomicLong(-1);
        AtomicLong timeCommand = new AtomicLong(-1);
        AtomicLong startTime = new AtomicLong(0);
        polling = new AtomicBoolean(false);
        AtomicBoolean isSyncing = new AtomicBoolean(false);
        mediaState = new AtomicReference<>(MediaState.Idle);
        LinkedBlockingQueue<Object> audioFrameQueue = new LinkedBlockingQueue<>(3);
        LinkedBlockingQueue<Object> audioPool = new LinkedBlockingQueue<>(3);
        SynchronousQueue<Object> audioPollTask = new SynchronousQueue<>();
        LinkedBlockingQueue<Object> videoFrameQueue = new LinkedBlockingQueue<>(15);
        LinkedBlockingQueue<Object> videoPool = new LinkedBlockingQueue<>(15);
        SynchronousQueue<Object> videoPollTask = new SynchronousQueue<>();
        pollSignal = new SynchronousQueue<>();
        FFmpegDemuxing demuxing = new FFmpegDemuxing();
        pollTask = new PositionPoller();

        // Registering this view as the holder's callback drives surfaceCreated, surfaceChanged and
        // surfaceDestroyed below.
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Bound to the main looper, so every listener callback runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Scratch buffer kept per thread.
     */
    static ThreadLocal<byte[]> frameBuffer = new ThreadLocal<>();

    /**
     * Allocates 1280*720*2 = 1,843,200 bytes on a thread's first call and returns that same array
     * on every later call from that thread.
     */
    private static byte[] getAndSet() {
        byte[] buff = frameBuffer.get();
        if (buff == null) {
            buff = new byte[1280 * 720 * 2];
            frameBuffer.set(buff);
        }
        return buff;
    }

    private void dispatchState(final com.cydalin.spotmau.dev.ipc.SPMediaPlayer.MediaState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, not when it is queued, so a listener
                // set or cleared in between is the one that counts.
                if (listener == null) {
                    return;
                }
                listener.onStateChanged(state);
            }
        });
    }

    private void dispatchTime(final long time) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // The state is checked when the post runs, so times queued just before leaving
                // Playing are dropped.
                if (!MediaState.Playing.equals(mediaState.get())) {//只在播放时才回调
                    return;
                }
                listener.onTimeChanged(time);
            }
        });
    }

    private class PrepareTask extends com.cydalin.common.task.WorkerTask {
    }

    private class RenderTask extends com.cydalin.common.task.WorkerTask {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("WsIPCMediaPlayer", "--------@" + format + "--w-" + width + "----h-" + height);

        Rect clip = clipRect;
        // Only right and bottom are compared because the rect always starts at 0,0; for a
        // 1920x1080 surface it becomes (0,0,1920,1080).
        if ((clip.right != width) || (clip.bottom != height)) {
            synchronized (surfaceHolder) {
                clipRect.set(0, 0, width, height);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("WsIPCMediaPlayer", "-----surfaceCreated--");
        // Renderers resume only in the Prepared state; fallbackRenderer takes precedence when both
        // are set.
        if (!MediaState.Prepared.equals(mediaState.get())) {
            return;
        }
        if (fallbackRenderer != null) {
            fallbackRenderer.resume();
        } else if (surfaceRenderer != null) {
            surfaceRenderer.resume();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("WsIPCMediaPlayer", "-----surfaceDestroyed--");
    }

    /**
     * Both methods are called on the main thread through mainHandler.
     */
    public interface PlayerListener {
        public void onTimeChanged(long ts);

        public void onStateChanged(MediaState state);
    }

}
