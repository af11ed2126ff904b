package com.cydalin.ui;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test support: taps a screen's row as a finger does, found by the words it shows, and pulls a list. */
public final class Rows {

    private Rows() {
    }

    /** Taps the clickable view that holds the shown text label (the text itself or a row around it). */
    public static void tap(View screen, String label) {
        View view = find(screen, label);
        assertNotNull("nothing on the screen says " + label, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger pulls the page's list down from its top. */
    public static void pullDown(Activity page, View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + 10, 0));
        for (int step = 1; step <= 10; step++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, at[1] + 10 + step * 40, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, at[1] + 410, 0));
    }

    /** The shown text view that reads the label, in the view or below it; null when none does. */
    public static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
