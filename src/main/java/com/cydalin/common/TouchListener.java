package com.cydalin.common;

import android.view.MotionEvent;

/**
 * Sees each touch event of an activity before it is dispatched.
 */
public interface TouchListener {

    boolean onTouchEvent(MotionEvent event);
}
