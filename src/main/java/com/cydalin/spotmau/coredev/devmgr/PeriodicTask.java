/*
 * Repeating tick on an Android Handler. Each run calls every registered callback with the task's
 * frequency, and when at least one asks to continue, the task posts itself again after
 * frequency.getValue() ms. The scheduled flag marks a tick as posted so schedule() does not post a
 * second copy. reset() removes a pending tick and all callbacks.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.Handler;

import com.cydalin.common.log.SpLogger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 心跳任务
 */
public class PeriodicTask implements Runnable {
    public interface Callback {
        /**
         * 返回true表示需要继续定时执行
         */
        boolean onTick(PeriodicTask task, Frequency frequency);
    }

    private static final String TAG = "MonitorCt";

    /* 心跳服务 */
    private Handler handler;
    /* 心跳回调 */
    private ArrayList<Callback> callbacks = new ArrayList<>(2);
    /* 同步标识或者否检查状态  */
    private AtomicBoolean scheduled = new AtomicBoolean(false);
    /* 继续执行标识 */
    private AtomicBoolean keepRunning = new AtomicBoolean(true);
    /* 状态检测频率 */
    private Frequency frequency;

    /**
     * With a null handler, schedule() and scheduleDelayed() post nothing.
     */
    public PeriodicTask(Frequency frequency, Handler handler) {
        this.frequency = frequency;
        this.handler = handler;
    }

    /**
     * Clears the flags and callbacks and removes a tick already posted.
     */
    public void reset() {
        if (handler != null) {
            // Only this task is removed; a wrapper posted by scheduleDelayed() is a different
            // Runnable and still calls schedule() later.
            handler.removeCallbacks(this);
        }
        scheduled.set(false);
        keepRunning.set(true);
        callbacks.clear();
    }

    public boolean isActive() {
        return keepRunning.get();
    }

    /**
     * 第一次发送心跳包可调用该方法立即发送
     */
    public void schedule() {
        if (!scheduled.get() && handler != null) {
            scheduled.set(true);
            handler.post(this);
        }

        keepRunning.set(true);
    }

    @Override
    public void run() {
        scheduled.set(true);

        SpLogger.logVerbose(TAG, "====#freq#====" + frequency);

        if (!keepRunning.get()) {
            scheduled.set(false);
            return;
        }

        boolean schedule = false;
        // Every callback is called, even after one has returned true; a single true is enough to
        // reschedule.
        for (Callback callback : callbacks) {
            if (callback.onTick(this, frequency)) {
                schedule = true;
            }
        }

        if (schedule) {
            if (handler != null && keepRunning.get()) {
                scheduled.set(true);
                handler.postDelayed(this, frequency.getValue());
            } else {
                scheduled.set(false);
            }
        } else {
            // If no callback wants more ticks, the flag is cleared so the next schedule() posts at
            // once.
            scheduled.set(false);
        }
    }

    public void scheduleDelayed(long millis) {
        // The flag is not set while waiting, so each call within the delay posts its own wrapper;
        // schedule() then posts the task only if no tick is pending.
        if (!scheduled.get() && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    schedule();
                }
            }, millis);
        }

        keepRunning.set(true);
    }

    public void addCallback(Callback callback) {
        if (callback == null)
            return;

        callbacks.add(callback);
    }
}
