/*
 * Shows an inflated layout as an overlay window through WindowManager and lets the user drag it
 * around the screen. inflateView creates the view and registers this object as its touch listener.
 * show then adds the view with freshly built layout params at a screen position, while dismiss and
 * updateLayout act only while it is showing. During a drag, onTouch records raw screen coordinates
 * in TouchData, and updatePosition shifts the window by the distance moved since the previous
 * event. A release that moved less than the small threshold is turned into a click on the view.
 * inflateView must come before show.
 */
package com.cydalin.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * @Description floating window
 */

@SuppressLint("RtlHardcoded")
public class FloatingWindow implements OnTouchListener {

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View view;

    /**
     * Keeps show from adding the view twice and dismiss from removing a view that is not attached,
     * neither of which WindowManager allows.
     */
    private boolean showing = false;

    private TouchData touchData = new TouchData();

    public FloatingWindow(Context context) {
        // Holding the application context keeps the overlay from referencing an activity whose
        // lifetime is shorter than the window's.
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    private static LayoutParams createLayoutParams(int x, int y) {
        LayoutParams layoutParams = new LayoutParams();
        // From API 26, app overlays must use TYPE_APPLICATION_OVERLAY; older versions fall back to
        // the system alert type, and both need the overlay permission.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ALERT;
        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, and
        // NOT_FOCUSABLE keeps key input going elsewhere.
        layoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Negative coordinates leave x or y at the params default of 0, so show(-1, -1) places the
        // window at the top-left corner.
        if (x >= 0) {
            layoutParams.x = x;
        }
        if (y >= 0) {
            layoutParams.y = y;
        }
        return layoutParams;
    }

    private void updatePosition() {
        if (layoutParams == null) {
            return;
        }
        // The delta is measured from the previous MOVE rather than from the DOWN, because onTouch
        // moves the reference point after each update, and summing these steps gives the whole
        // drag. Example: pressed at x 100, then moves to 104 and 110, so x grows by 4 and then by
        // 6.
        layoutParams.x += touchData.getDeltaX();
        layoutParams.y += touchData.getDeltaY();
        windowManager.updateViewLayout(view, layoutParams);
    }

    public View inflateView(int resourceId) {
        if (resourceId == 0) {
            return null;
        }
        // Any view already shown is removed first, because the field is about to be replaced and
        // the old view could not be removed afterwards.
        dismiss();
        // With a null root, the layout's own root layout params are dropped, and the window's
        // WRAP_CONTENT params apply instead.
        view = LayoutInflater.from(context).inflate(resourceId, null);
        if (view != null) {
            view.setOnTouchListener(this);
        }
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // DOWN sets both the moving reference point used for deltas and the fixed start
                // point that isClick compares against.
                touchData.xDownInScreen = event.getRawX();
                touchData.yDownInScreen = event.getRawY();
                touchData.xStartInScreen = event.getRawX();
                touchData.yStartInScreen = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                touchData.xUpInScreen = event.getRawX();
                touchData.yUpInScreen = event.getRawY();
                updatePosition();
                touchData.xDownInScreen = event.getRawX();
                touchData.yDownInScreen = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:

                touchData.xUpInScreen = event.getRawX();
                touchData.yUpInScreen = event.getRawY();
                // performClick runs only when isClick returns true.
                if (touchData.isClick()) {
                    v.performClick();
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the view's click handling runs only through the performClick
        // call above.
        return true;
    }

    public void show(int x, int y) {
        if (showing || view == null) {
            return;
        }
        // Each show builds new params, so a position reached by dragging before a dismiss is lost
        // unless the caller passes it in again.
        layoutParams = createLayoutParams(x, y);
        windowManager.addView(view, layoutParams);
        showing = true;
    }

    public void dismiss() {
        if (view == null) {
            return;
        }
        if (!showing) {
            return;
        }
        windowManager.removeView(view);
        showing = false;
    }

    public void updateLayout() {
        if (view == null || !showing) {
            return;
        }
        windowManager.updateViewLayout(view, layoutParams);
    }

    private static class TouchData {

        public float xDownInScreen;
        public float yDownInScreen;

        public float xUpInScreen;
        public float yUpInScreen;

        public float xStartInScreen;
        public float yStartInScreen;

        public float getDeltaX() {
            return xUpInScreen - xDownInScreen;
        }

        public float getDeltaY() {
            return yUpInScreen - yDownInScreen;
        }

        /**
         * Compares the release point with the original press point, not with the last move.
         * Example: press at (100,100) and release at (108,95) counts as a click, while a release
         * at (112,95) does not.
         */
        private boolean isClick() {
            if (xStartInScreen == xUpInScreen && yStartInScreen == yUpInScreen) {
                return true;
            }
            // True when both axes moved by less than 10.
            return (Math.abs(xUpInScreen - xStartInScreen) < 10) && (Math.abs(yUpInScreen - yStartInScreen) < 10);
        }

        @Override
        public String toString() {
            return "TouchData [xDownInScreen=" + xDownInScreen + ", yDownInScreen=" + yDownInScreen + ", xUpInScreen="
                    + xUpInScreen + ", yUpInScreen=" + yUpInScreen + "]";
        }
    }
}
