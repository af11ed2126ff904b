/*
 * Stand-in for the door-bell / camera P2P SDK (com.p2p.core, not served by any registry): turns
 * touch events on a video view into moves, pinch zooms and the end of a move for its callback.
 */
package com.p2p.core;

import android.view.MotionEvent;

public class P2PGestureDetector {
    private GestureCallback callback;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        GestureCallback cb = callback;
        if (cb == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    if (lastSpan > 0 && span > 0) {
                        int x = (int) ((event.getX(0) + event.getX(1)) / 2);
                        int y = (int) ((event.getY(0) + event.getY(1)) / 2);
                        cb.onZoom(x, y, span / lastSpan);
                    }
                    lastSpan = span;
                } else {
                    int dx = (int) (event.getX() - lastX);
                    int dy = (int) (event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    if (dx != 0 || dy != 0) {
                        cb.onMove(dx, dy);
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                lastSpan = 0;
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cb.onStopMoving();
                return true;
            default:
                return false;
        }
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
