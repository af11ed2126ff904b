/*
 * Displays a device's video on a SurfaceView and turns touch gestures into click and pan/tilt
 * callbacks. attachDevice takes the session from a SpotmauDevice and registers this view as its
 * listener. onFrameReceived then stores each frame's bitmap and queues the frame. Creating the
 * surface starts a RenderThread handed this monitor, and destroying it stops that thread.
 * drawFrame stretches a bitmap over destRect under the holder lock that surfaceChanged also takes,
 * and with pacing on isFrameDue matches frame timestamps against elapsed real time minus paused
 * time.
 */
package com.cydalin.core.av.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cydalin.business.device.ipc.ConnectMode;
import com.cydalin.business.device.ipc.PtzCommand;
import com.cydalin.business.device.ipc.spotmau.SpotmauDevice;
import com.cydalin.common.util.Logger;
import com.cydalin.core.av.monitor.OnPTZCtrlListener;
import com.cydalin.core.av.monitor.OnXMonitorClickListener;
import com.cydalin.core.av.monitor.XMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/*
 * ipc监视器: 封装好每个切片的现实显示
 */
public class SPMonitor extends SurfaceView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
        SurfaceHolder.Callback, View.OnTouchListener, XMonitor, SessionListener {
    //回话+业务逻辑
    AtomicReference<Session> session = new AtomicReference<Session>();

    private final Paint paint = new Paint();

    /**
     * Target for the bitmap; it starts at 10x10 until surfaceChanged sets it to the full surface
     * size.
     */
    private Rect destRect = new Rect(0, 0, 10, 10);
    //前端监视器的宽度和高度
    private int viewWidth = 10;
    //前端监视器的宽度和高度
    private int viewHeight = 10;

    private OnXMonitorClickListener xMonitorClickListener;
    private OnPTZCtrlListener ptzCtrlListener;
    /**
     * Set before the render thread starts and cleared in stopRender; while it is false,
     * onFrameReceived drops frames after saving key frames.
     */
    volatile boolean running;
    volatile boolean attached = false;
    /**
     * When false, isFrameDue reports every frame as due.
     */
    private boolean pacing = false;
    private boolean ptzEnabled = false;
    /**
     * Holds at most 15 frames; put in onFrameReceived blocks the delivering thread while the queue
     * is full.
     */
    BlockingQueue<VideoFrame> frameQueue = new LinkedBlockingQueue<VideoFrame>(15);
    private RenderThread renderThread;
    AtomicReference<Bitmap> lastBitmap = new AtomicReference<Bitmap>();
    /**
     * Raised by surfaceChanged on a size change; nothing in this class clears it.
     */
    AtomicBoolean sizeChanged = new AtomicBoolean(false);

    private volatile boolean paused = false;

    /**
     * Pacing clock: a base of -1 means no frame has anchored it yet. attachDevice resets all four
     * values, and resume adds each pause span to totalPausedTime.
     */
    long baseFrameTimestamp = -1l, baseRealtime = -1l, pauseStart = -1l, totalPausedTime = 0;

    private final SurfaceHolder surfaceHolder;
    private final GestureDetector gestureDetector;

    public SPMonitor(Context context) {
        this(context, null);
    }

    public SPMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);

        // A listener that also implements OnDoubleTapListener is registered for double taps too,
        // which is how onDoubleTap and onSingleTapConfirmed are reached.
        gestureDetector = new GestureDetector(this);
        this.setOnTouchListener(this);
        this.setLongClickable(true);
    }

    /**
     * Draws nothing for a null bitmap or when no session is attached; the holder lock keeps
     * surfaceChanged from moving destRect in the middle of a draw.
     */
    private void drawFrame(Bitmap bitmap) {
        if (bitmap != null) {
            Logger.verbose("WsIPCSPM", "start render video#" + this.getUid());
            Session s = session.get();
            Canvas canvas = null;
            synchronized (surfaceHolder) {
                if (s != null) {
                    try {
                        // lockCanvas returns null when the surface cannot be drawn on, and then
                        // the frame is skipped.
                        canvas = surfaceHolder.lockCanvas(null);
                        if (canvas != null) {
                            canvas.drawColor(Color.BLACK);
                            //此函数会做 rect 到 rect 的自动转换
                            canvas.drawBitmap(bitmap, null, destRect, paint);
                        }
                    } catch (Exception e) {
                        Log.d("WsIPCSPM", "show video err--" + e);
                    } finally {
                        // Posting in finally releases the lock even if drawing threw; the null
                        // check avoids unlocking a canvas that was never obtained.
                        if (canvas != null) {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
            }
        }
    }

    // 供渲染线程调用绘制
    static void renderFrame(SPMonitor monitor, Bitmap bitmap) {
        monitor.drawFrame(bitmap);
    }

    /**
     * Stops any previous thread first, so a monitor has at most one render thread; running is set
     * before start so the new thread sees it true.
     */
    private void startRender() {
        if (renderThread != null) {
            stopRender();
        }
        Logger.info("WsIPCSPM", "start render---#" + this.getUid());
        renderThread = new RenderThread(this, "RenderIPC-");
        running = true;
        renderThread.start();
    }

    /**
     * Clears running, interrupts the thread so any blocking wait in it ends, and drops queued
     * frames; it does nothing when no thread exists.
     */
    private void stopRender() {
        Logger.info("WsIPCSPM", "stop render---#" + this.getUid());
        if (renderThread != null) {
            running = false;
            renderThread.interrupt();
            renderThread = null;
            frameQueue.clear();
        }
    }

    /**
     * Example with pacing on and 25 fps: base timestamp 100 and head timestamp 150 give
     * headFrameTime 50*1000/25 = 2000 ms. At 1995 ms of unpaused time the frame is due within the
     * 10 ms tolerance, at 1500 ms it must wait, and at 2100 ms it is late and due at once. The
     * timestamp difference is scaled as a frame count.
     */
    final boolean isFrameDue() {
        if (!pacing) {
            return true;
        }
        if (this.paused) {
            return false;
        }
        VideoFrame head = frameQueue.peek();
        // 没有数据
        if (head == null) {
            return false;
        } else if (baseFrameTimestamp < 0) {
            baseFrameTimestamp = head.timestamp;
            baseRealtime = SystemClock.elapsedRealtime();
            return true;
        }

        Session s = session.get();
        // Without a session or its video info there is no frame rate, so nothing is due.
        if (s == null || s.videoInfo.get() == null) {
            return false;
        }
        byte fps = s.videoInfo.get().frameRate;
        // 该帧的时间
        long headFrameTime = (head.timestamp - baseFrameTimestamp) * 1000 / fps;
        //不同步时的时间
        long toWaitTime = SystemClock.elapsedRealtime() - totalPausedTime - baseRealtime;
        if (Math.abs(headFrameTime - toWaitTime) < 10) {
            return true;
        }
        
        return toWaitTime > headFrameTime;
    }

    final String getUid() {
        Session s = session.get();
        return s == null ? "-" : s.uid;
    }

    /**
     * Unregisters from the session and drops queued frames and the paused state; the session
     * reference and the render thread are left as they are.
     */
    @Override
    public void release() {
        attached = false;
        paused = false;
        this.setOnPTZCtrlListener(null);
        frameQueue.clear();
        Session s = session.get();
        if (s != null) {
            s.removeListener(this);
        }
    }

    @Override
    public void onZoom(float zoomFactor) {

    }

    /**
     * 绑定设备_初始化设备的连接和监视
     */
    @Override
    public void attachDevice(ConnectMode device, int streamNo) {
        // Devices of any other type are ignored, and the previous session stays.
        if (device instanceof SpotmauDevice) {
            this.setOnPTZCtrlListener((SpotmauDevice) device);
            Session s = ((SpotmauDevice) device).session;
            session.set(s);
            attached = true;
            // Resetting the clock lets the first frame of the new stream anchor pacing afresh.
            baseFrameTimestamp = -1l;
            baseRealtime = -1l;
            pauseStart = -1l;
            totalPausedTime = 0;
            frameQueue.clear();
            if (s != null) {
                s.addListener(this);
            }
        }
    }

    /**
     * 接收到视频帧,进行显示
     */
    @Override
    public void onFrameReceived(Session s, Channel fr, Packet data) {
        // Frames from any session other than the current one are ignored.
        if (s == session.get()) {
            Logger.verbose("WsIPCSPM", "rec video###'" + s.uid + "' fr-" + fr + "---" + data);
            if (Channel.VIDEO.equals(fr) && data.payload instanceof VideoFrame) {
                VideoFrame frame = (VideoFrame) data.payload;
                // Key frames are kept on the session even when this view is not rendering.
                if (frame.isKeyFrame()) {
                    s.lastKeyFrame.set(frame.bitmap);
                }

                if (!running) {
                    Logger.error("WsIPCSPM", "monitor#" + s.uid + "# not running");
                    return;
                }
                this.lastBitmap.set(frame.bitmap);
                try {
                    // Blocks while 15 frames are queued; an interrupt drops this frame.
                    this.frameQueue.put(frame);
                } catch (InterruptedException e) {
                    Logger.info("WsIPCSPM", "interrupted buffer video pkg!");
                }


            }
        }
    }

    @Override
    public void onEvent(Session s, SessionEvent event, int arg) {
    }

    @Override
    public void setPtzEnabled(boolean ptzEnabled) {
        this.ptzEnabled = ptzEnabled;
    }

    @Override
    public void pause() {
        // Only the first of repeated pause calls records the start time.
        if (paused == false) {
            paused = true;
            pauseStart = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onSessionState(boolean established) {
    }

    @Override
    public void resume() {
        // Example: pausing at 5000 ms and resuming at 8000 ms adds 3000 ms, so the elapsed time in
        // isFrameDue leaves out the pause.
        if (paused == true) {
            paused = false;
            if (pauseStart >= 0) {
                totalPausedTime += SystemClock.elapsedRealtime() - pauseStart;
            }
        }
    }

    @Override
    public void setPacing(boolean pacing) {
        this.pacing = pacing;
    }

    @Override
    public List<Channel> getInterestedChannel() {
        return new ArrayList<Channel>(Arrays.asList(Channel.VIDEO));
    }

    public OnPTZCtrlListener getOnPTZCtrlListener() {
        return ptzCtrlListener;
    }

    public OnXMonitorClickListener getOnXMonitorClickListener() {
        return xMonitorClickListener;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (xMonitorClickListener != null) {
            xMonitorClickListener.onDoubleClick(this);
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    /**
     * The last two arguments are fling velocities. The axis with the larger travel is chosen, and
     * the travel must exceed 100 px: dragging left from x 400 to x 250 sends PTZRight, a rightward
     * drag sends PTZLeft, an upward drag PTZDown and a downward one PTZUp. Equal travel or shorter
     * drags send nothing but still consume the fling.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (ptzEnabled && ptzCtrlListener != null) {
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();
            if (Math.abs(x) - Math.abs(y) > 0) {
                if (e1.getX() - e2.getX() > 100 && Math.abs(distanceX) > 0) {
                    ptzCtrlListener.onPTZCtrl(this, PtzCommand.PTZRight);
                } else if (e2.getX() - e1.getX() > 100 && Math.abs(distanceX) > 0) {
                    ptzCtrlListener.onPTZCtrl(this, PtzCommand.PTZLeft);
                }
            } else if (Math.abs(x) - Math.abs(y) < -0) {
                if (e1.getY() - e2.getY() > 100 && Math.abs(distanceY) > 0) {
                    ptzCtrlListener.onPTZCtrl(this, PtzCommand.PTZDown);
                } else if (e2.getY() - e1.getY() > 100 && Math.abs(distanceY) > 0) {
                    ptzCtrlListener.onPTZCtrl(this, PtzCommand.PTZUp);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (xMonitorClickListener != null) {
            xMonitorClickListener.onClick(this);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnPTZCtrlListener(OnPTZCtrlListener ptzCtrlListener) {
        this.ptzCtrlListener = ptzCtrlListener;
    }

    @Override
    public void setOnXMonitorClickListener(OnXMonitorClickListener xMonitorClickListener) {
        this.xMonitorClickListener = xMonitorClickListener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("WsIPCSPM", "--------@" + format + "--w-" + width + "----h-" + height);
        if (this.viewWidth != width || this.viewHeight != height) {
            this.viewWidth = width;
            this.viewHeight = height;
            synchronized (surfaceHolder) {
                destRect.set(0, 0, width, height);
            }
            this.sizeChanged.set(true);
            //surface重新设置了尺寸
            if (this.renderThread != null) {
                this.renderThread.interrupt();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("WsIPCSPM", ("-----surfaceCreated--" + holder + "----" + surfaceHolder));
        this.startRender();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("WsIPCSPM", ("-----surfaceDestroyed--" + holder + "----" + surfaceHolder));
        this.stopRender();
    }

}
