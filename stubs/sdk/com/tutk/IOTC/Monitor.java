/*
 * Stand-in for the camera P2P SDK's video view (com.tutk.IOTC.Monitor, not served by any
 * registry). A SurfaceView that, attached to a camera channel, draws the frames the camera reports
 * (stretched with setFixXY(true), else fitted), zooms with two fingers up to setMaxZoom unless
 * PTZ mode is on, and reports taps to its MonitorClickListener.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the latest bitmap that the attached camera reports through receiveFrameData for the
 * attached channel, and ignores every other listener callback, including the MediaCodec frame
 * data. attachCamera first detaches any earlier camera, then registers as that camera's listener.
 * drawFrame paints black, then draws the frame either stretched to the view or fitted inside it
 * with its aspect kept. That picture is scaled about the view's centre by the pinch zoom, which
 * stays between 1 and maxZoom. Drawing is synchronized and runs on whichever thread delivers the
 * frame or change.
 */
public class Monitor extends SurfaceView implements IMonitor, IRegisterIOTCListener, SurfaceHolder.Callback {
    private Camera camera;
    private int avChannel = -1;
    private volatile Bitmap frame;
    private boolean fixXY;
    private float maxZoom = 1f;
    private float zoom = 1f;
    private boolean ptz;
    private MonitorClickListener clickListener;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF dst = new RectF();
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;

    public Monitor(Context context) {
        this(context, null);
    }

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.OnClick();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (ptz) {
                    return false;
                }
                zoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                drawFrame();
                return true;
            }
        });
    }

    @Override
    public void attachCamera(Camera camera, int avChannel) {
        deattachCamera();
        this.camera = camera;
        this.avChannel = avChannel;
        camera.registerIOTCListener(this);
    }

    @Override
    public void deattachCamera() {
        if (camera != null) {
            camera.unregisterIOTCListener(this);
            camera = null;
        }
        avChannel = -1;
        frame = null;
        drawFrame();
    }

    @Override
    public void enableDither(boolean dither) {
        paint.setDither(dither);
    }

    public void setFixXY(boolean fixXY) {
        this.fixXY = fixXY;
        drawFrame();
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = Math.max(1f, maxZoom);
        zoom = Math.min(zoom, this.maxZoom);
    }

    /** In PTZ mode pinches do not zoom the picture. */
    public void setPTZ(boolean ptz) {
        this.ptz = ptz;
    }

    public void SetOnMonitorClickListener(MonitorClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawFrame();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        drawFrame();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** Draws the current frame (or black) into the surface, when it exists. */
    private synchronized void drawFrame() {
        SurfaceHolder holder = getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            Bitmap bmp = frame;
            if (bmp != null && getWidth() > 0 && getHeight() > 0) {
                draw(canvas, bmp);
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private void draw(Canvas canvas, Bitmap bmp) {
        float w = getWidth();
        float h = getHeight();
        if (fixXY) {
            dst.set(0, 0, w, h);
        } else {
            float scale = Math.min(w / bmp.getWidth(), h / bmp.getHeight());
            float bw = bmp.getWidth() * scale;
            float bh = bmp.getHeight() * scale;
            dst.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
        }
        canvas.save();
        canvas.scale(zoom, zoom, w / 2, h / 2);
        canvas.drawBitmap(bmp, null, dst, paint);
        canvas.restore();
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        if (camera == this.camera && avChannel == this.avChannel) {
            frame = bmp;
            drawFrame();
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo,
            byte[] frameInfo, boolean isIframe, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum,
            int frameCount, int incompleteFrameCount) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
    }
}
