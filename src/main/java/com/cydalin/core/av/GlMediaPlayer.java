package com.cydalin.core.av;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cydalin.common.ResultCallback2;
import com.cydalin.common.util.Logger;
import com.cydalin.core.av.interfaces.IMediaPlayer;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Live video view: subclasses hand in decoded I420 frames (enqueueFrame) and a render thread shows
 * them while playing, paced by the sync mode. Swipes and taps go to the listeners through
 * GestureHandler.
 *
 * Renderer part: the device draws these frames with a GL YUV shader that is not in this build;
 * this stand-in converts each frame to a bitmap and draws it on the surface's Canvas.
 */
public class GlMediaPlayer extends SurfaceView implements SurfaceHolder.Callback, IMediaPlayer {
    private static final String TAG = "GlMediaPlayer";
    /** Frames waiting to be drawn; the oldest is dropped when a new one arrives on a full queue. */
    private static final int MAX_PENDING = 3;
    private static final long FPS_INTERVAL_MS = 40;
    /** With this many video packets waiting, frames are drawn at once to catch up. */
    private static final int CATCH_UP_BACKLOG = 10;

    protected volatile boolean running = false;
    /** Length of the stream in ms, -1 for live video. */
    protected volatile long duration = -1;

    private volatile boolean paused = false;
    private volatile boolean muted = false;
    private volatile SyncMode syncMode = SyncMode.None;
    private volatile Bitmap lastFrame;

    private final LinkedBlockingQueue<Frame> frames = new LinkedBlockingQueue<Frame>(MAX_PENDING);
    private final GestureHandler gestureHandler;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Thread renderThread;

    private long basePts = -1;
    private long baseTime = -1;
    private long lastDrawTime = -1;

    private static class Frame {
        final long pts;
        final int width;
        final int height;
        final byte[] y;
        final byte[] u;
        final byte[] v;

        Frame(long pts, int width, int height, byte[] y, byte[] u, byte[] v) {
            this.pts = pts;
            this.width = width;
            this.height = height;
            this.y = y;
            this.u = u;
            this.v = v;
        }
    }

    public GlMediaPlayer(Context context) {
        this(context, null);
    }

    public GlMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        gestureHandler = new GestureHandler(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureHandler.getDetector().onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setOnViewSlideListener(ViewDirectionListener listener) {
        gestureHandler.setSwipeListener(listener);
    }

    @Override
    public void setOnViewClickListener(ViewClickListener viewClickListener) {
        gestureHandler.setTapListener(viewClickListener);
    }

    @Override
    public void setSyncMode(SyncMode syncMode) {
        this.syncMode = syncMode == null ? SyncMode.None : syncMode;
        resetClock();
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    @Override
    public void play() {
        running = true;
        paused = false;
        resetClock();
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void stop() {
        running = false;
        frames.clear();
    }

    public void release() {
        stop();
    }

    /** Drops the frames not yet shown; the next frame restarts the pacing clock. */
    public void reset() {
        frames.clear();
        resetClock();
    }

    @Override
    public void captureFrame(ResultCallback2<Bitmap> callback) {
        Bitmap frame = lastFrame;
        if (frame == null) {
            callback.onError(-1, new IllegalStateException("no frame shown yet"));
            return;
        }
        callback.onSuccess(frame.copy(Bitmap.Config.ARGB_8888, false));
    }

    /** Hands in one decoded frame: the I420 planes (Y, then U and V at half size) and its pts. */
    protected void enqueueFrame(long pts, int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        if (width <= 0 || height <= 0) {
            return;
        }
        Frame frame = new Frame(pts, width, height, copy(y), copy(u), copy(v));
        while (!frames.offer(frame)) {
            frames.poll();
        }
    }

    /** Video packets waiting to be shown; subclasses add what waits upstream of the player. */
    public int getVideoPacketSize() {
        return frames.size();
    }

    /** Called on the render thread after a frame was drawn. */
    protected void onFrameDrawn() {
    }

    /** Called on the render thread with the pts of each frame drawn. */
    protected void onPtsChanged(long pts) {
    }

    private static byte[] copy(ByteBuffer buffer) {
        ByteBuffer source = buffer.duplicate();
        byte[] data = new byte[source.remaining()];
        source.get(data);
        return data;
    }

    private synchronized void resetClock() {
        basePts = -1;
        baseTime = -1;
        lastDrawTime = -1;
    }

    /** How long to wait before drawing a frame of this pts, by the sync mode. */
    private synchronized long delayFor(long pts) {
        long now = SystemClock.elapsedRealtime();
        switch (syncMode) {
            case Pts:
                if (basePts < 0 || pts < basePts) {
                    basePts = pts;
                    baseTime = now;
                    return 0;
                }
                return Math.max(0, baseTime + (pts - basePts) - now);
            case Fps:
                return lastDrawTime < 0 ? 0 : Math.max(0, lastDrawTime + FPS_INTERVAL_MS - now);
            default:
                return 0;
        }
    }

    private void render() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Frame frame = frames.poll(100, TimeUnit.MILLISECONDS);
                if (frame == null || !running || paused) {
                    continue;
                }
                long delay = delayFor(frame.pts);
                if (delay > 0 && getVideoPacketSize() < CATCH_UP_BACKLOG) {
                    Thread.sleep(delay);
                }
                Bitmap bitmap = toBitmap(frame);
                lastFrame = bitmap;
                draw(bitmap);
                synchronized (this) {
                    lastDrawTime = SystemClock.elapsedRealtime();
                }
                onPtsChanged(frame.pts);
                onFrameDrawn();
            }
        } catch (InterruptedException e) {
            // surface gone
        }
    }

    private void draw(Bitmap bitmap) {
        SurfaceHolder holder = getHolder();
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
            }
        } catch (Exception e) {
            Logger.e(TAG, "draw frame err--" + e);
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /** BT.601 I420 to ARGB. */
    static Bitmap toBitmap(Frame frame) {
        int width = frame.width;
        int height = frame.height;
        int chromaWidth = (width + 1) / 2;
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int yIndex = row * width + col;
                int cIndex = (row / 2) * chromaWidth + col / 2;
                int yy = yIndex < frame.y.length ? (frame.y[yIndex] & 0xff) - 16 : 0;
                int uu = cIndex < frame.u.length ? (frame.u[cIndex] & 0xff) - 128 : 0;
                int vv = cIndex < frame.v.length ? (frame.v[cIndex] & 0xff) - 128 : 0;
                int c = 1192 * Math.max(yy, 0);
                int r = clamp((c + 1634 * vv) >> 10);
                int g = clamp((c - 833 * vv - 400 * uu) >> 10);
                int b = clamp((c + 2066 * uu) >> 10);
                argb[yIndex] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                render();
            }
        }, "GlMediaPlayerRender");
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderThread != null) {
            renderThread.interrupt();
            renderThread = null;
        }
    }
}
