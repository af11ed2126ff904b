/*
 * Turns raw touches into drag, pinch-scale, pinch-end and tap callbacks for one
 * PinchControlListener. One finger puts the view in drag mode and reports movement in steps of at
 * least 5 pixels. A second finger switches to zoom mode and reports the ratio between successive
 * finger distances, together with their midpoint. Lifting a secondary finger ends zoom, and
 * further moves report nothing until the next first-finger down. A tap is reported on release only
 * if no drag or scale was reported during the gesture.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PinchView extends View {

    public interface PinchControlListener {
        void onDrag(float deltaX, float deltaY);

        void onPinchScale(float scale, Point centerPoint);

        void onPinchEnd();
        
        void onTap();
    }

    private final static int TOUCH_MODE_NONE = 0;
    private final static int TOUCH_MODE_DRAG = 1;
    private final static int TOUCH_MODE_ZOOM = 2;

    /**
     * One of the TOUCH_MODE constants. Set by DOWN and by POINTER_DOWN with two fingers; cleared
     * by POINTER_UP and UP.
     */
    private int touchMode;

    /**
     * Reference point for dragging: the down position, then the position at the last reported
     * drag, so reported deltas are incremental.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Finger distance at the last reported scale. Each scale factor is relative to this value, not
     * to the distance when the pinch started.
     */
    private int lastPinchDistance;
    private PinchControlListener listener;
    private boolean hasMoved;

    public PinchView(Context context) {
        super(context);
    }

    public PinchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PinchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PinchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {

    }

    /**
     * Sorting each axis first does not change the midpoint. The result is truncated to ints.
     * Example: (100,300) and (300,100) give (200,200).
     */
    private Point midpoint(float x1, float y1, float x2, float y2) {
        if (x1 > x2) {
            float ttt = x1;
            x1 = x2;
            x2 = ttt;
        }

        if (y1 > y2) {
            float tmpy = y1;
            y1 = y2;
            y2 = tmpy;
        }

        Point pp = new Point();
        float x = x1 + (x2 - x1) / 2;
        pp.x = (int) x;
        float y = y1 + (y2 - y1) / 2;

        pp.y = (int) y;

        return pp;
    }

    /**
     * Each delta is truncated to int before squaring, and the root is truncated again, so
     * distances are whole pixels. Example: (0,0) to (3.9,4.9) gives dx 3, dy 4, distance 5.
     */
    private int distance(float x1, float y1, float x2, float y2) {
        int dx = (int) (x1 - x2);
        int dy = (int) (y1 - y2);
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = TOUCH_MODE_DRAG;

                touchStartX = event.getX();
                touchStartY = event.getY();
                hasMoved = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Pointer indexes 0 and 1 are used; any further fingers are ignored.
                if (TOUCH_MODE_ZOOM == touchMode && event.getPointerCount() >= 2) {
                    float touchSecondX = event.getX(1);
                    float touchSecondY = event.getY(1);

                    float touchFirstX = event.getX(0);
                    float touchFirstY = event.getY(0);
                    int currentPichDistance = distance(touchFirstX, touchFirstY, touchSecondX, touchSecondY);
                    Point point = midpoint(touchFirstX, touchFirstY, touchSecondX, touchSecondY);

                    // Changes under 5 pixels are neither reported nor taken as the new reference,
                    // so a slow pinch adds up until it crosses the threshold. Example: last 200,
                    // now 210 gives scale 1.05, and 210 becomes the reference.
                    if (Math.abs(currentPichDistance - lastPinchDistance) >= 5) {
                        notifyPinchScale((float) currentPichDistance / lastPinchDistance, point);
                        hasMoved = true;
                        lastPinchDistance = currentPichDistance;
                    }
                } else if (TOUCH_MODE_DRAG == touchMode) {
                    // A drag step is reported once the finger is at least 5 pixels from the
                    // reference point. Deltas are signed, positive to the right and downward.
                    if (distance(touchStartX, touchStartY, event.getX(), event.getY()) >= 5) {
                        notifyDrag(event.getX() - touchStartX, event.getY() - touchStartY);
                        hasMoved = true;
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                if (TOUCH_MODE_ZOOM == touchMode) {
                    notifyPinchEnd();
                }
                // With mode NONE, the remaining finger's moves report nothing.
                touchMode = TOUCH_MODE_NONE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom starts only when exactly two fingers are down; their distance seeds
                // lastPinchDistance.
                if (event.getPointerCount() == 2) {
                    touchMode = TOUCH_MODE_ZOOM;
                    lastPinchDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;

            case MotionEvent.ACTION_UP:
                // hasMoved is set by any reported drag or scale, so a tap is a gesture that never
                // crossed either 5-pixel threshold.
                if (!hasMoved) {
                    notifyTap();
                }
                touchMode = TOUCH_MODE_NONE;
                break;
        }

        // Returning true keeps this view as the target for the rest of the gesture.
        return true;
    }

    private void notifyTap() {
        if (listener != null) {
            listener.onTap();
        }
    }

    private void notifyDrag(float deltaX, float deltaY) {
        if (listener != null) {
            listener.onDrag(deltaX, deltaY);
        }
    }

    private void notifyPinchScale(float scale, Point Center) {
        if (listener != null) {
            listener.onPinchScale(scale, Center);
        }
    }

    private void notifyPinchEnd() {
        if (listener != null) {
            listener.onPinchEnd();
        }
    }

    public void setOnPinchControlListener(PinchControlListener l) {
        this.listener = l;
    }
}
