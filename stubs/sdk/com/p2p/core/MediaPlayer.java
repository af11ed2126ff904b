/*
 * Stand-in for the door-bell / camera P2P SDK's video player (com.p2p.core.MediaPlayer, native,
 * not served by any registry). It keeps the view state the app drives (screen size, zoom and
 * pan of the picture); no video ever arrives through the stand-in, so a screen capture reports
 * failure.
 */
package com.p2p.core;

import android.util.Log;

public class MediaPlayer {
    private static final String TAG = "P2PMediaPlayer";
    private static final float MAX_ZOOM = 4f;

    /** Told whether a screen capture was saved: 1 saved, 0 not. */
    public interface ICapture {
        void vCaptureResult(int result);
    }

    private static MediaPlayer instance;
    private static int screenWidth;
    private static int screenHeight;
    private static float zoom = 1f;
    private static int panX;
    private static int panY;

    private ICapture captureListener;

    public static synchronized MediaPlayer getInstance() {
        if (instance == null) {
            instance = new MediaPlayer();
        }
        return instance;
    }

    public void setCaptureListener(ICapture listener) {
        this.captureListener = listener;
    }

    /** No frame has been decoded, so nothing can be captured. */
    public void _CaptureScreen() {
        ICapture listener = captureListener;
        if (listener != null) {
            listener.vCaptureResult(0);
        }
    }

    /** Ends playback: the picture is gone, so its zoom and pan are reset. */
    public void stop() {
        synchronized (MediaPlayer.class) {
            zoom = 1f;
            panX = 0;
            panY = 0;
        }
    }

    public void release() {
        captureListener = null;
    }

    /** Drops the shared player and its view state. */
    public static synchronized void releaseAll() {
        instance = null;
        zoom = 1f;
        panX = 0;
        panY = 0;
    }

    public static synchronized void ChangeScreenSize(int width, int height, int mode) {
        screenWidth = width;
        screenHeight = height;
        Log.d(TAG, "screen " + width + "x" + height + " mode " + mode);
    }

    /** Zooms the picture by scale around (x, y), between 1 and 4 times. */
    public static synchronized void ZoomView(int x, int y, float scale) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * scale));
        clampPan();
    }

    /**
     * Pans a zoomed picture by (dx, dy), kept inside the picture. Returns 1 when the picture
     * moved, 0 when it did not (not zoomed, or already at the edge). (0, 0) ends a move.
     */
    public static synchronized int MoveView(int dx, int dy) {
        int oldX = panX;
        int oldY = panY;
        panX += dx;
        panY += dy;
        clampPan();
        return oldX != panX || oldY != panY ? 1 : 0;
    }

    private static void clampPan() {
        int maxX = (int) (screenWidth * (zoom - 1) / 2);
        int maxY = (int) (screenHeight * (zoom - 1) / 2);
        panX = Math.max(-maxX, Math.min(maxX, panX));
        panY = Math.max(-maxY, Math.min(maxY, panY));
    }
}
