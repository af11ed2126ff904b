package com.cydalin.common;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming within MIN_INTERVAL ms of the last one it passed
 * on, so a double tap does not run the action twice.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    public static final long MIN_INTERVAL = 800;
    private long lastClick = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) {
            return;
        }
        lastClick = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View view);
}
