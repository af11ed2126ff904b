/*
 * Keeps at most one pending finish() task on a single-thread scheduler. The constructor arms it,
 * onActivity() cancels and re-arms it, and shutdown() cancels it and stops the scheduler for good,
 * after which onActivity() schedules nothing. When the delay runs out, finish() is called on the
 * scheduler's thread, not on the caller's.
 */
package app.lib.qrcode.scan.core.decode;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scan screen after five minutes without a scan, so the camera does not stay on.
 * Each onActivity() starts the five minutes again.
 */
public final class InactivityTimer {

    /**
     * 5 * 60 = 300 seconds.
     */
    static final long INACTIVITY_DELAY_SECONDS = 5 * 60;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Activity activity;
    private ScheduledFuture<?> pending;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public synchronized void onActivity() {
        cancel();
        // Once shutdown() has run, schedule would throw RejectedExecutionException, so a late
        // onActivity() does nothing instead.
        if (!executor.isShutdown()) {
            pending = executor.schedule(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
        }
    }

    public synchronized void shutdown() {
        cancel();
        executor.shutdownNow();
    }

    private void cancel() {
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }
}
