/*
 * Plays a camera's video channel on a SurfaceView. onPlayStatus binds an IPCPlayer and registers
 * for its channel's data. onChannelData accepts decoded VIDEO frames only from that bound session
 * and puts them in a bounded queue. A RenderThread runs between surfaceCreated and
 * surfaceDestroyed, takes frames and draws them scaled to the surface once canRender allows it
 * under the chosen sync mode. Pause time is left out of the playback clock. Touch gestures become
 * click and direction callbacks. The timing fields are reset by the thread that calls onPlayStatus
 * and read by the render thread.
 */
package com.cydalin.spotmau.dev.ipc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cydalin.common.ResultCallback2;
import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.DirectionType;
import com.cydalin.core.av.interfaces.IMediaPlayer;
import com.cydalin.core.p2p.protocol.IPCPacket;
import com.cydalin.core.p2p.protocol.ProtocolDefines;
import com.cydalin.core.p2p.protocol.media.SpRecordFileBody;
import com.cydalin.core.p2p.protocol.media.SpVoiceBody;
import com.cydalin.spotmau.dev.ipc.decode.DecodedFrame;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.listener.IPCChannelListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * IPC视频渲染视图
 */
public class SPMonitor extends SurfaceView implements com.cydalin.spotmau.dev.ipc.listener.IPCPlayer, IPCChannelListener, SurfaceHolder.Callback, View
        .OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private static final String TAG = "WsIPCSPM";

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The bound player; it holds only IPCPlayer instances, since onPlayStatus ignores anything
     * else, so the casts below hold.
     */
    private final AtomicReference<BaseIPC> ipcRef = new AtomicReference<>();
    private final Paint bitmapPaint = new Paint();
    private final SurfaceHolder surfaceHolder;
    private final GestureDetector gestureDetector;
    /**
     * Capacity 15: when full, put blocks the thread delivering channel data until the render
     * thread takes a frame or the queue is cleared.
     */
    BlockingQueue<DecodedFrame> frameQueue = new LinkedBlockingQueue<>(15);
    /**
     * Set true by startRender and false by stopRender; while false, incoming frames are dropped
     * after the snapshot is stored.
     */
    volatile boolean running;
    /**
     * Playback timeline: baseTimestamp and startTime hold the first rendered frame's timestamp and
     * the clock reading then, pauseTime marks when a pause began, and pausedDuration adds up past
     * pauses; -1 means unset.
     */
    long baseTimestamp = -1;
    long startTime = -1;
    long pauseTime = -1;
    long pausedDuration = 0;

    private TextPaint textPaint = null;
    /**
     * Destination rectangle for every frame; written in surfaceChanged and read in drawFrame, both
     * under the surfaceHolder lock.
     */
    private Rect frameRect = new Rect(0, 0, 10, 10);
    private int surfaceWidth = 200;
    private int surfaceHeight = 200;
    /**
     * The loop in RenderThread keeps running only while this field still points to that thread, so
     * replacing or clearing it ends the old thread.
     */
    private volatile RenderThread renderThread;
    /**
     * The most recent accepted frame, kept so a resize can redraw it at the new size when no new
     * frame is ready.
     */
    private AtomicReference<Bitmap> lastBitmap = new AtomicReference<>();
    private AtomicLong lastTimestamp = new AtomicLong(-1);
    private boolean started = false;
    private IMediaPlayer.SyncMode syncMode = IMediaPlayer.SyncMode.None;
    private IMediaPlayer.ViewClickListener clickListener;
    private IMediaPlayer.ViewDirectionListener slideListener;
    private com.cydalin.spotmau.dev.ipc.listener.IPCPlayer.OnRenderListener renderListener;
    private boolean slideEnabled = false;
    /**
     * Set by surfaceChanged and cleared by the render loop after it repaints the last frame.
     */
    private AtomicBoolean rectChanged = new AtomicBoolean(false);
    private volatile boolean paused = false;
    /**
     * Makes onRender fire once per binding; onPlayStatus and release reset it.
     */
    private volatile boolean ipcBound = false;

    public SPMonitor(Context context) {
        this(context, null);
    }

    public SPMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        // Because this view also implements OnDoubleTapListener, the detector reports double taps
        // and confirmed single taps to it as well.
        gestureDetector = new GestureDetector(this);
        setOnTouchListener(this);
        setLongClickable(true);
    }


    private void initTextPaint() {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setFakeBoldText(true);
        }
    }

    private String getIpcId() {
        BaseIPC ipc = ipcRef.get();
        if (ipc == null) {
            return "-";
        }
        return ipc.id;
    }

    /**
     * The field is assigned before running is set and the thread started, so the new thread's
     * first loop check sees itself as current.
     */
    private void startRender() {
        if (renderThread != null) {
            stopRender();
        }
        SpLogger.logDebug(TAG, "start render---#" + getIpcId());
        renderThread = new RenderThread("RenderIPC-");
        running = true;
        renderThread.start();
    }

    /**
     * Interrupting wakes the thread from sleep or take, and clearing the field stops its loop.
     * Clearing the queue also frees a producer blocked in put.
     */
    private void stopRender() {
        SpLogger.logDebug(TAG, "stop render---#" + getIpcId());
        if (renderThread == null) {
            return;
        }
        running = false;
        renderThread.interrupt();
        renderThread = null;
        frameQueue.clear();
    }

    @Override
    public void setMuted(boolean enable) {
        // Sets the flag that enables fling handling in onFling.
        this.slideEnabled = enable;
    }

    @Override
    public void pause() {
        if (paused) {
            return;
        }
        paused = true;
        // With Pts or Fps sync, canRender returns false while paused, so frames stay queued; None
        // mode ignores pause.
        pauseTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void play() {
        if (!paused) {
            return;
        }
        paused = false;
        if (pauseTime >= 0) {
            // Example: paused at 10,000 ms and resumed at 13,000 ms adds 3000 ms, so the playback
            // clock carries on from where it stopped.
            pausedDuration += (SystemClock.elapsedRealtime() - pauseTime);
        }
        pauseTime = -1;
    }

    @Override
    public void captureFrame(ResultCallback2<Bitmap> callback) {

    }


    /**
     * 关注的通道
     */
    @Override
    public List<ProtocolDefines.SPIPCChannel> getInterestedChannel() {
        // Only the video channel; a new mutable list on each call.
        return new ArrayList<>(Arrays.asList(ProtocolDefines.SPIPCChannel.VIDEO));
    }

    /**
     * 双击
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        IMediaPlayer.ViewClickListener listener = clickListener;
        if (listener != null) {
            listener.onClick(this);
        }
        return true;
    }

    /**
     * 双击事件
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * 手指按下
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * 快速滑动
     *
     * @param e1        按下时的Event
     * @param e2        这次的Event
     * @param velocityX x方向上的速度 像素/秒
     * @param velocityY y方向上的速度
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The dominant axis decides, and travel must exceed 100 px. Example: from x 400 to 250
        // with y moving 20, |rX| 150 beats |rY| 20 and e1.x−e2.x is 150, so Right fires. When
        // enabled it returns true even if no direction fired, including when both axes are equal.
        if (!slideEnabled || slideListener == null) {
            return false;
        }
        float rX = e2.getX() - e1.getX();
        float rY = e2.getY() - e1.getY();
        if ((Math.abs(rX) - Math.abs(rY)) > 0) {
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 0) {

                slideListener.onDirectionChanged(this, DirectionType.Right);
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 0) {
                slideListener.onDirectionChanged(this, DirectionType.Left);
            }
        } else if ((Math.abs(rX) - Math.abs(rY)) < 0) {
            if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 0) {
                slideListener.onDirectionChanged(this, DirectionType.Down);
            } else if (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 0) {
                slideListener.onDirectionChanged(this, DirectionType.Up);
            }
        }
        return true;
    }

    /**
     * 长按
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * 手指一边划位移一边按下，缓慢的移动既是Scroll
     *
     * @param e1        第一次按下事件
     * @param e2        当前事件
     * @param distanceX x方向上的距离，单位像素
     * @param distanceY y方向上的距离，单位像素
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * 轻微按下
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // A confirmed single tap is reported to the listener as onLongClick.
        IMediaPlayer.ViewClickListener listener = clickListener;
        if (listener != null) {
            listener.onLongClick(this);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setOnRenderListener(com.cydalin.spotmau.dev.ipc.listener.IPCPlayer.OnRenderListener listener) {
        this.renderListener = listener;
    }

    @Override
    public void setOnViewClickListener(IMediaPlayer.ViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnViewSlideListener(IMediaPlayer.ViewDirectionListener listener) {
        this.slideListener = listener;
    }

    @Override
    public void setSyncMode(IMediaPlayer.SyncMode mode) {
        this.syncMode = mode;
    }

    /**
     * None always allows rendering, even when paused or the queue is empty, so the loop then waits
     * in take.
     */
    private boolean canRender() {
        switch (syncMode) {
            case None:
                return true;
            case Pts:
                return canRenderByPts();
            case Fps:
                return canRenderByFps();
        }
        return true;
    }

    /**
     * 根据fps估算
     */
    private boolean canRenderByFps() {
        // Frames wait while there is no frame rate, because fps stays 0 until the bound session
        // has frame info.
        if (paused) {
            return false;
        }
        DecodedFrame frame = frameQueue.peek();
        if (frame == null) {
            return false;
        }
        // The first frame after a reset becomes the timeline origin and is drawn at once.
        if (baseTimestamp < 0) {
            baseTimestamp = frame.source.timestamp;
            startTime = SystemClock.elapsedRealtime();
            return true;
        }

        int fps = 0;
        IPCPlayer player = (IPCPlayer) ipcRef.get();
        if (player != null) {
            IpcSpcChannel session = player.session;
            if (session != null) {
                SpRecordFileBody frameInfo = session.frameInfo.get();
                if (session != null && frameInfo != null) {
                    fps = frameInfo.videoFps;
                }
            }
        }

        if (fps <= 0) {
            return false;
        }

        long timestamp = frame.source.timestamp;
        // The timestamp difference is divided by the frame rate to get milliseconds. Example: base
        // 100, timestamp 130, fps 15 gives t = 30*1000/15 = 2000 ms. A clock of 1600 is within 500
        // and renders; a clock of 1400 is 600 early and waits.
        long t = (timestamp - baseTimestamp) * 1000 / fps;
        long clock = SystemClock.elapsedRealtime() - pausedDuration - startTime;
        // Together with the next check, a frame renders unless it is 500 ms or more ahead of the
        // clock.
        if (Math.abs(t - clock) < 500) {
            return true;
        }

        if (clock > t) {
            return true;
        }

        return false;
    }

    /**
     * 视频流按时间戳同步
     */
    private boolean canRenderByPts() {
        if (paused) {
            return false;
        }
        DecodedFrame frame = frameQueue.peek();
        if (frame == null) {
            return false;
        }

        if (baseTimestamp < 0) {
            baseTimestamp = frame.source.timestamp;
            startTime = SystemClock.elapsedRealtime();
            return true;
        }

        // 时间差
        long t = frame.source.timestamp - baseTimestamp;
        // 流流逝时间
        long clock = SystemClock.elapsedRealtime() - pausedDuration - startTime;
        Log.v(TAG, "[interval]" + clock + "-" + t + "=" + (clock - t) + "," + pausedDuration + "," +
                startTime + ": t=" + frame.source.timestamp + ":" + baseTimestamp);

        if (Math.abs(t - clock) < 500) {
            return true;
        }

        if (clock > t) {
            return true;
        }

        return false;
    }

    @Override
    public void onChannelState(IpcSpcChannel session, ProtocolDefines.SPIPCState state, int errCode) {

    }

    @Override
    public void onChannelData(IpcSpcChannel ipc, ProtocolDefines.SPIPCChannel channel, IPCPacket packet, Object data) {
        // Drops data from any session other than the bound player's; comparison is by reference.
        if (isStaleSession(ipc)) {
            return;
        }
        if (ProtocolDefines.SPIPCChannel.VIDEO.equals(channel)) {
            if (packet.body instanceof SpVoiceBody) {
                SpVoiceBody body = (SpVoiceBody) packet.body;
                DecodedFrame frame = (DecodedFrame) data;

                // The snapshot is stored on the channel before the running check, so it updates
                // even when nothing is drawn.
                if (body.isKeyValid()) {
                    ipc.snapshotBitmap.set(frame.bitmap);
                }

                if (!running) {
                    // 未开始
                    SpLogger.logWarn(TAG, "monitor#" + ipc.deviceId + "# not running");
                    return;
                }

                // Stored before queueing so a resize can redraw this frame even while it waits in
                // the queue.
                lastBitmap.set(frame.bitmap);
                lastTimestamp.set(frame.source.timestamp);

                try {
                    // Blocks while 15 frames are queued; if interrupted, this frame is not queued.
                    frameQueue.put(frame);
                } catch (InterruptedException e) {
                    SpLogger.logDebug(TAG, "interrupted buffer video pkg!");
                }
            }
        }
    }

    private boolean isStaleSession(IpcSpcChannel session) {
        IPCPlayer player = (IPCPlayer) ipcRef.get();
        return player == null || session != player.session;
    }

    /**
     * ipc状态监听
     *
     * @param ipc    设备
     * @param status 状态
     */
    @Override
    public void onPlayStatus(BaseIPC ipc, int status) {
        // The status value does not change what happens: any IPCPlayer is bound, and the timeline
        // and queue are reset so its next frame becomes the new origin.
        if (!(ipc instanceof IPCPlayer)) {
            return;
        }
        IPCPlayer player = (IPCPlayer) ipc;
        setOnViewSlideListener(player);
        IpcSpcChannel session = player.session;
        ipcRef.set(ipc);
        baseTimestamp = -1;
        startTime = -1;
        pauseTime = -1;
        pausedDuration = 0;
        ipcBound = false;
        frameQueue.clear();
        // The player stays bound even without a session, but then no data arrives and
        // isStaleSession rejects everything.
        if (session == null) {
            return;
        }
        session.addListener(this);
    }

    private void drawFrame(Bitmap bitmap, long timestamp) {
        if (bitmap == null) {
            return;
        }
        SpLogger.logVerbose(TAG, "start render video" + "#" + getIpcId() + ", t=" + timestamp);
        BaseIPC ipc = ipcRef.get();
        // The lock keeps frameRect from changing in the middle of a draw.
        synchronized (surfaceHolder) {
            if (ipc == null) {
                return;
            }

            Canvas canvas = null;
            try {
                canvas = surfaceHolder.lockCanvas(null);
                if (canvas == null) {
                    // lockCanvas returns null when the surface is not ready, and the frame is
                    // skipped.
                    return;
                }
                canvas.drawColor(Color.BLACK);
                // A null source rectangle draws the whole bitmap, scaled to fill frameRect.
                canvas.drawBitmap(bitmap, null, frameRect, bitmapPaint);
            } catch (Exception e) {
                Log.d(TAG, "show video err--" + e);
            } finally {
                if (canvas != null) {
                    // Posted only when a canvas was locked, even when drawing threw.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

        }
    }

    /**
     * Fires onRender after the first frame drawn since the last binding or release.
     */
    private void notifyIpcBound(BaseIPC ipc) {
        if (ipcBound) {
            return;
        }
        ipcBound = true;
        com.cydalin.spotmau.dev.ipc.listener.IPCPlayer.OnRenderListener listener = renderListener;
        if (listener != null) {
            listener.onRender(this, ipc);
        }
    }

    @Override
    public void release() {
        paused = false;
        ipcBound = false;
        setOnViewSlideListener(null);
        frameQueue.clear();
        // Only unregisters from the session; the player stays in ipcRef.
        IPCPlayer player = (IPCPlayer) ipcRef.get();
        if (player == null) {
            return;
        }
        IpcSpcChannel session = player.session;
        if (session == null) {
            return;
        }
        session.removeListener(this);
    }

    @Override
    public void stop() {
        // Sets started and creates the text paint; rendering itself starts and stops only through
        // the surface callbacks.
        started = true;
        if (started) {
            initTextPaint();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "-----surfaceCreated--" + holder + "----" + surfaceHolder);
        startRender();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "--------@" + format + "--w-" + width + "----h-" + height);
        // Only a real size change updates the rectangle and asks for a repaint.
        if (surfaceWidth != width || surfaceHeight != height) {
            surfaceWidth = width;
            surfaceHeight = height;
            synchronized (surfaceHolder) {
                frameRect.set(0, 0, width, height);
            }
            rectChanged.set(true);
            if (renderThread != null) {
                // Wakes the render thread from sleep or take so it repaints the last frame soon
                // instead of waiting for new data.
                renderThread.interrupt();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "-----surfaceDestroyed--" + holder + "----" + surfaceHolder);
        // Stops rendering before the surface goes away, so drawFrame does not run after that.
        stopRender();
    }

    private class RenderThread extends Thread {

        public RenderThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Running is checked so stopRender ends the loop, and identity is checked so a thread
            // replaced by startRender ends too.
            while (running && renderThread == this) {
                if (!canRender()) {
                    try {
                        // Sleeps 16 ms before asking again, about one frame at 60 Hz.
                        Thread.sleep(16);
                    } catch (InterruptedException ignored) {
                    }

                    // A resize still repaints while frames are held back, for example while
                    // paused.
                    if (rectChanged.get()) {
                        SpLogger.logDebug(TAG, "!canContinue() refresh if changed rect-------#" + getIpcId());
                        drawFrame(lastBitmap.get(), lastTimestamp.get());
                        rectChanged.set(false);
                    }
                    continue;
                }

                // Checked again because stopRender or startRender may have run while canRender was
                // deciding.
                if (!running || renderThread != this) {
                    return;
                }

                if (rectChanged.get()) {
                    SpLogger.logDebug(TAG, "refresh if changed rect-------#" + getIpcId());
                    drawFrame(lastBitmap.get(), lastTimestamp.get());
                    rectChanged.set(false);
                }

                DecodedFrame frame = null;

                try {
                    // Blocks while the queue is empty; an interrupt leaves frame null, and the
                    // loop checks its conditions again.
                    frame = frameQueue.take();
                } catch (InterruptedException e) {
                    SpLogger.logDebug(TAG, "interrupted take buffer video pkg #" + getIpcId());
                }
                if (frame != null) {
                    drawFrame(frame.bitmap, frame.source.timestamp);
                    IPCPlayer player = (IPCPlayer) ipcRef.get();
                    if (player == null) {
                        // Ends this thread when no player is bound.
                        return;
                    }
                    notifyIpcBound(player);
                    IpcSpcChannel session = player.session;
                    if (session != null) {
                        // Reports the drawn frame's timestamp and the timeline origin to the
                        // channel.
                        session.updateProgress(SPMonitor.this, frame.source.timestamp, baseTimestamp);
                    }
                }
            }
        }
    }


}
