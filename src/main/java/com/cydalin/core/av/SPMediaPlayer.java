/*
 * A SurfaceView media player that runs playback as a state machine held in mediaState and spreads
 * the work over several threads. The public calls (play, pause, resume, seekTo) post message codes
 * to an event HandlerThread, and the package-level actions (openMedia, prepareMedia, playMedia,
 * pauseInternal, resumeInternal) each run only from their expected previous state, otherwise
 * logging and returning. openMedia starts the timer, render, decode, pick and demux threads, each
 * given this instance, so the bounded and synchronous queues, clocks and flags here are the state
 * they share. initialize must run before play, pause, resume or seekTo, because those calls
 * dereference eventHandler. In this class every listener callback is posted to the main looper,
 * and stopPlayback interrupts the threads and returns all shared state to Idle.
 */
package com.cydalin.core.av;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cydalin.common.util.Logger;
import com.cydalin.core.av.interfaces.Demuxer;
import com.cydalin.core.av.jni.AVPacket;
import com.cydalin.core.av.jni.FFmpegDemuxing;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class SPMediaPlayer extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "WsIPCMediaPlayer";
    /**
     * Size of each per-thread scratch array: 1280 * 720 * 2 = 1,843,200 bytes, allocated lazily by
     * getAndSet.
     */
    private static final int IMAGE_BUFFER_SIZE = 1280 * 720 * 2;
    /**
     * Suffix for worker thread names; it is incremented only when the demux thread is created, so
     * all threads started by one openMedia share the same number.
     */
    public static int sThreadSerial = 0;

    /**
     * Fixed output format of 8000 Hz, mono, 16-bit, which is 16,000 bytes per second of PCM.
     */
    private static final int sSampleRate = 8000;
    private static final int sSampleFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static final int sChannelFormat = AudioFormat.CHANNEL_OUT_MONO;

    /**
     * Each thread that calls prepareBuffer or getAndSet gets its own array, so threads never share
     * a scratch buffer.
     */
    static ThreadLocal<byte[]> sThreadBuffers = new ThreadLocal<byte[]>();

    /**
     * Set by play and resume and cleared by pause and resetState; while it is true, play ignores
     * repeated calls.
     */
    volatile boolean playRequested;
    Handler timerHandler;
    Handler eventHandler;
    PlayerListener listener;

    MediaInfo mediaInfo;

    // internal objects
    private final Paint paint = new Paint();
    private final SurfaceHolder surfaceHolder;

    // View properties
    private Rect videoRect = new Rect(0, 0, 10, 10);

    // current media info
    public AtomicLong duration = new AtomicLong(-1);
    public AtomicLong currentTime = new AtomicLong(0);
    public AtomicLong videoWidth = new AtomicLong(-1);
    public AtomicLong videoHeight = new AtomicLong(-1);

    /**
     * -1 marks a clock or target as unset; resetState restores these values between sessions.
     */
    AtomicLong audioClock = new AtomicLong(-1);
    AtomicLong videoClock = new AtomicLong(-1);
    AtomicLong seekTarget = new AtomicLong(-1);
    AtomicLong lastPickTime = new AtomicLong(-1);
    AtomicLong pendingSeek = new AtomicLong(-1);

    /**
     * Set when pausing and read on resume. For example, a pause at elapsedRealtime 10,000 followed
     * by a resume at 13,500 adds 3,500 ms to totalPausedTime.
     */
    private long pauseStartTime = -1;
    AtomicLong totalPausedTime = new AtomicLong(0);

    // flags
    AtomicBoolean decodeFinished = new AtomicBoolean(false);
    AtomicBoolean stopRequested = new AtomicBoolean(false);
    volatile boolean surfaceReady = false;
    AtomicReference<PlayerState> mediaState = new AtomicReference<PlayerState>(PlayerState.Idle);

    // queues
    LinkedBlockingQueue<AVPacket> videoPackets =
            new LinkedBlockingQueue<AVPacket>(3);
    /**
     * Small capacities cap how many video packets and frames can wait between stages; audio allows
     * 15 of each.
     */
    LinkedBlockingQueue<VideoFrame> videoFrames = new LinkedBlockingQueue<VideoFrame>(3);

    /**
     * A SynchronousQueue stores nothing, so each bitmap or PCM hand-off needs a sender and a
     * receiver at the same time.
     */
    SynchronousQueue<Bitmap> bitmapQueue = new SynchronousQueue<Bitmap>();

    LinkedBlockingQueue<AVPacket> audioPackets = new LinkedBlockingQueue<AVPacket>(15);
    LinkedBlockingQueue<AudioBuffer> audioFrames = new LinkedBlockingQueue<AudioBuffer>(15);
    SynchronousQueue<AudioBuffer> pcmQueue = new SynchronousQueue<AudioBuffer>();

    SynchronousQueue<Object> pickSignal = new SynchronousQueue<Object>();

    // decoding objects
    private String mediaSource;
    private AudioTrack audioTrack;
    Demuxer demuxer = new FFmpegDemuxing();

    /**
     * Posted to timerHandler on play and resume, and removed first so that only one instance is
     * ever queued.
     */
    Runnable progressTask = new ProgressTask(this);

    // worker threads
    private Handler mainHandler;
    private DemuxThread demuxThread;
    private VideoDecodeThread videoDecodeThread;
    private AudioDecodeThread audioDecodeThread;
    private FramePickThread pickThread;
    private VideoRenderThread videoRenderThread;
    private AudioRenderThread audioRenderThread;

    public SPMediaPlayer(Context context) {
        this(context, null);
    }

    public SPMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers for surface lifecycle callbacks; mainHandler is bound to the main looper
        // whichever thread builds the view.
        this.surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Accepted only while Initializing; it then publishes the demuxer's duration and dimensions to
     * the listener.
     */
    final void onInitialized() {
        if (!PlayerState.Initializing.equals(mediaState.get())) {
            Logger.log(TAG, "not initializing- state!!");
            return;
        }
        setMediaState(PlayerState.Initialized);
        postVideoInfo(demuxer.getDuration(), demuxer.getWidth(), demuxer.getHeight());
    }

    final void onPrepared() {
        if (!PlayerState.Preparing.equals(mediaState.get())) {
            Logger.log(TAG, "not preparing state!!");
            return;
        }
        setMediaState(PlayerState.Prepared);
    }

    final void markStopRequested() {
        stopRequested.set(true);
    }

    /**
     * Both an error and normal completion tear the whole session down back to Idle.
     */
    final void onPlaybackError() {
        stopPlayback();
    }

    final void onFinished() {
        stopPlayback();
    }

    final void onProgress(long milliseconds) {
    }

    /**
     * Delivered on the main thread; the listener field is read at delivery time, not when the call
     * is posted.
     */
    final void notifyReady() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReady();
                }
            }
        });
    }

    /**
     * Ensures the calling thread owns its scratch array; releaseBuffer removes it from the
     * ThreadLocal so the array can be collected.
     */
    static void prepareBuffer() {
        getAndSet();
    }

    static void releaseBuffer() {
        sThreadBuffers.remove();
    }

    /**
     * The posted runnable reads the mediaInfo field when it runs, so a later call before delivery
     * replaces the info that is sent.
     */
    private void postVideoInfo(long duration, int videoWidth, int videoHeight) {
        mediaInfo = new MediaInfo();
        mediaInfo.duration = duration;
        mediaInfo.width = videoWidth;
        mediaInfo.height = videoHeight;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == listener || mediaInfo == null) {
                    return;
                }
                listener.onVideoInfo(mediaInfo);
            }
        });
    }

    /**
     * Holds the surfaceHolder lock, which surfaceChanged also takes, so videoRect cannot change
     * mid-draw; the whole bitmap (null source rect) is scaled into videoRect over a black fill.
     */
    void drawFrame(Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (surfaceHolder) {
                Canvas canvas = null;
                try {
                    canvas = surfaceHolder.lockCanvas(null);
                    if (canvas != null) {
                        canvas.drawColor(Color.BLACK);
                        if (bitmap != null) {
                            canvas.drawBitmap(bitmap, null, videoRect, paint);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "show video err--" + e);
                } finally {
                    if (canvas != null) {
                        // Posting only a canvas that was actually locked keeps lock and unlock
                        // paired even when drawing throws.
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    /**
     * Silently drops data when audioTrack failed to initialise; in MODE_STREAM this write blocks
     * until the bytes are queued, which paces the caller.
     */
    void writeAudio(AudioBuffer buffer) {
        if (this.audioTrack != null && buffer != null) {
            audioTrack.write(buffer.data, 0, buffer.size);
        }
    }

    private void notifyState(final PlayerState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
        });
    }

    private void notifyPlaying(final boolean isPlaying) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayButtonChanged(isPlaying);
                }
            }
        });
    }

    private void notifyTime(final long milliseconds) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Time updates are dropped unless the state is still Playing when the runnable
                // runs on the main thread.
                if (listener != null && PlayerState.Playing.equals(mediaState.get())) {
                    listener.onTimeChanged(milliseconds);
                }
            }
        });
    }

    /**
     * Returns the calling thread's array, creating and storing one on first use.
     */
    static byte[] getAndSet() {
        byte[] buffer = sThreadBuffers.get();
        if (buffer == null) {
            buffer = new byte[IMAGE_BUFFER_SIZE];
            sThreadBuffers.set(buffer);
        }
        return buffer;
    }

    /**
     * Opens the source and copies its duration and size into the atomics that isReady checks.
     */
    final void loadSource() {
        demuxer.open(mediaSource);
        duration.set(demuxer.getDuration());
        videoWidth.set(demuxer.getWidth());
        videoHeight.set(demuxer.getHeight());
    }

    /**
     * Restores flags, clocks and timing to their initial values and empties the queues so that the
     * next openMedia starts clean.
     */
    private void resetState() {
        playRequested = false;

        decodeFinished.set(false);
        stopRequested.set(false);
        mediaState.set(PlayerState.Idle);

        audioClock.set(-1);
        videoClock.set(-1);
        lastPickTime.set(-1);
        seekTarget.set(-1);
        setCurrentTime(0);
        pendingSeek.set(-1);

        pauseStartTime = -1;
        totalPausedTime.set(0);

        // clear pending data
        videoPackets.clear();
        audioPackets.clear();
        videoFrames.clear();
        audioFrames.clear();

        bitmapQueue.clear();
        pcmQueue.clear();
    }

    /**
     * Needs a positive duration: a duration of 0 gives false even with known dimensions, while a
     * width or height of 0 passes.
     */
    final boolean isReady() {
        return (duration.get() > 0
                && videoWidth.get() >= 0
                && videoHeight.get() >= 0);
    }

    private void initAudioTrack() {
        //Audio
        int buffersize = AudioTrack.getMinBufferSize(sSampleRate,
                sChannelFormat, sSampleFormat);
        // Quadruples the platform minimum to give the stream more headroom; on failure audioTrack
        // stays null and writeAudio drops audio.
        buffersize *= 4;
        if (buffersize == AudioTrack.ERROR_BAD_VALUE || AudioTrack.ERROR == buffersize) {
            return;
        }
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sSampleRate, sChannelFormat,
                    sSampleFormat, buffersize,
                    AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            Logger.log(TAG, "audio init failed--" + e);
            return;
        }
        audioTrack.play();
    }

    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Idempotent; a second call keeps the existing event thread and handler.
     */
    private void startEventThread() {
        if (eventHandler == null) {
            HandlerThread eventThread = new HandlerThread("SPPlayerEvent");
            eventThread.start();
            this.eventHandler = new EventHandler(this, eventThread.getLooper());
        }
    }

    private void stopEventThread() {
        if (eventHandler != null) {
            // Quitting the looper discards any messages still pending and ends the thread.
            eventHandler.getLooper().quit();
            eventHandler = null;
        }
    }

    private void startTimerThread() {
        if (timerHandler == null) {
            HandlerThread timerThread = new HandlerThread("SPPlayerTimer");
            timerThread.start();
            this.timerHandler = new Handler(timerThread.getLooper());
        }
    }

    private void stopTimerThread() {
        if (timerHandler != null) {
            timerHandler.getLooper().quit();
            timerHandler = null;
        }
    }

    private void startRenderThreads() {
        // Interrupts any earlier render threads first so that only one pair is ever referenced.
        stopRenderThreads();

        videoRenderThread = new VideoRenderThread(this, "RenderVideo" + sThreadSerial);
        videoRenderThread.start();

        audioRenderThread = new AudioRenderThread(this, "RenderAudio" + sThreadSerial);
        audioRenderThread.start();
    }

    /**
     * Every update is also forwarded to the listener through notifyTime.
     */
    final void setCurrentTime(long ms) {
        currentTime.set(ms);
        notifyTime(ms);
    }

    // ======================state changes===========================

    private void setMediaState(PlayerState state) {
        // Stores the state before posting, so readers on other threads see it before the listener
        // does.
        mediaState.set(state);
        notifyState(state);
    }

    // ==============================================================

    private void stopRenderThreads() {
        if (videoRenderThread != null) {
            videoRenderThread.interrupt();
            videoRenderThread = null;
        }
        if (audioRenderThread != null) {
            audioRenderThread.interrupt();
            audioRenderThread = null;
        }
    }

    // ======================player actions===========================
    final void openMedia() {
        // Runs only from Idle. The consumer threads are started before the demux thread, so each
        // stage exists before data reaches it.
        if (!PlayerState.Idle.equals(mediaState.get())) {
            Logger.log(TAG, "not idle state!!");
            return;
        }
        setMediaState(PlayerState.Initializing);

        stopRequested.set(false);
        decodeFinished.set(false);

        startTimerThread();
        startRenderThreads();

        // start decoding threads
        videoDecodeThread = new VideoDecodeThread(this, "DecoderV" + sThreadSerial);
        videoDecodeThread.start();

        audioDecodeThread = new AudioDecodeThread(this, "DecoderA" + sThreadSerial);
        audioDecodeThread.start();

        pickThread = new FramePickThread(this, "Picking" + sThreadSerial);
        pickThread.start();

        // start demux thread
        demuxThread = new DemuxThread(this, "Demuxing" + sThreadSerial++);
        demuxThread.start();
    }

    final void prepareMedia() {
        // Also accepted from Seeking, so preparation can run again after a seek.
        if (!PlayerState.Initialized.equals(mediaState.get())
                && !PlayerState.Seeking.equals(mediaState.get())) {
            Logger.log(TAG, "not init or seek state!!");
            return;
        }
        // Lets the demux thread continue before the state moves to Preparing.
        demuxThread.resumeWork();
        setMediaState(PlayerState.Preparing);
    }

    final void playMedia() {
        // Render threads resume before the demuxer so consumers are running when packets arrive.
        if (!PlayerState.Prepared.equals(mediaState.get())) {
            Logger.log(TAG, "not prepared state!!");
            return;
        }
        // start playing
        setMediaState(PlayerState.Playing);

        // resume render threads
        videoRenderThread.resumeWork();
        audioRenderThread.resumeWork();

        // notify demux thread
        demuxThread.resumeWork();

        timerHandler.removeCallbacks(progressTask);
        timerHandler.post(progressTask);
    }

    final void pauseInternal() {
        if (!PlayerState.Playing.equals(mediaState.get())) {
            Logger.log(TAG, "not playing state!!");
            return;
        }

        // pause the timer and all worker threads
        timerHandler.removeCallbacks(progressTask);

        demuxThread.pauseWork();
        videoRenderThread.pauseWork();
        audioRenderThread.pauseWork();

        pauseStartTime = SystemClock.elapsedRealtime();
        setMediaState(PlayerState.Paused);
    }

    final void resumeInternal() {
        if (!PlayerState.Paused.equals(mediaState.get())) {
            Logger.log(TAG, "not pause state!!");
            return;
        }

        // calculate total paused time
        long current = SystemClock.elapsedRealtime();
        // Adds the length of this pause to the running total.
        totalPausedTime.set(totalPausedTime.get() + (current - pauseStartTime));

        videoRenderThread.resumeWork();
        audioRenderThread.resumeWork();

        demuxThread.resumeWork();

        timerHandler.removeCallbacks(progressTask);
        timerHandler.post(progressTask);

        // The state becomes Playing only after the threads and timer are running again.
        setMediaState(PlayerState.Playing);
    }

    private void stopPlayback() {
        // The timer and render threads are stopped first, then the remaining workers are
        // interrupted; resetState sets Idle again without a second notification.
        stopTimerThread();
        stopRenderThreads();

        if (demuxThread != null) {
            demuxThread.interrupt();
        }

        if (pickThread != null) {
            pickThread.interrupt();
        }

        if (audioDecodeThread != null) {
            audioDecodeThread.interrupt();
        }

        if (videoDecodeThread != null) {
            videoDecodeThread.interrupt();
        }
        setMediaState(PlayerState.Idle);
        resetState();
    }

    // =======================public APIs================================

    public void initialize() {
        initAudioTrack();
        startEventThread();
    }

    // message codes are handled by EventHandler
    public void seekTo(long timeMs) {
        // Ignored while Idle; the target travels as a boxed Long in message.obj with code 2.
        if (!PlayerState.Idle.equals(mediaState.get())) {
            Message message = Message.obtain();
            message.what = 2;
            message.obj = timeMs;
            eventHandler.sendMessage(message);
        }
    }

    public void play() {
        if (playRequested) return;
        playRequested = true;

        // Idle sends code 0, Initialized sends 1, and Prepared or Paused send 5; any other state
        // sends nothing while playRequested stays true.
        switch (mediaState.get()) {
            case Idle:
                eventHandler.sendEmptyMessage(0);
                break;
            case Initialized:
                eventHandler.sendEmptyMessage(1);
                break;
            case Prepared:
            case Paused:
                eventHandler.sendEmptyMessage(5);
                break;
        }
    }

    public void pause() {
        // Clears the request in every state, but sends code 4 only while Playing.
        playRequested = false;
        if (PlayerState.Playing.equals(mediaState.get())) {
            eventHandler.sendEmptyMessage(4);
        }
    }

    public void resume() {
        // Sets the request in every state, but sends code 5 only while Paused.
        playRequested = true;
        if (PlayerState.Paused.equals(mediaState.get())) {
            eventHandler.sendEmptyMessage(5);
        }
    }

    public void stop() {
        stopPlayback();
    }

    /**
     * Stops playback unless already Idle, then ends the event thread and frees the AudioTrack;
     * initialize is needed again before later use.
     */
    public void release() {
        if (!PlayerState.Idle.equals(mediaState.get())) {
            stopPlayback();
        }
        stopEventThread();
        releaseAudioTrack();
    }

    // =======================public getter setter===================
    public long getCurrentTime() {
        return currentTime.get();
    }

    public long getDuration() {
        return duration.get();
    }

    public PlayerState getMediaState() {
        return mediaState.get();
    }

    public PlayerListener getsetOnSPMediaPlayerListener() {
        return listener;
    }

    public void setMediaSource(String source) {
        mediaSource = source;
    }

    public void setOnSPMediaPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "--------@" + format + "--w-" + width + "----h-" + height);
        // Resizes the draw target only when the size changes; for example, a 1080x1920 surface
        // sets videoRect to (0, 0, 1080, 1920).
        if (videoRect.right != width || videoRect.bottom != height) {
            synchronized (surfaceHolder) {
                this.videoRect.set(0, 0, width, height);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "-----surfaceCreated--");
        surfaceReady = true;

        // Render threads are resumed here only when the surface appears while the state is
        // Prepared.
        if (PlayerState.Prepared.equals(mediaState.get())) {
            if (videoRenderThread != null) {
                videoRenderThread.resumeWork();
            }
            if (audioRenderThread != null) {
                audioRenderThread.resumeWork();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "-----surfaceDestroyed--");
        // Only clears the flag; no thread is paused or stopped when the surface goes away.
        surfaceReady = false;
    }
}
