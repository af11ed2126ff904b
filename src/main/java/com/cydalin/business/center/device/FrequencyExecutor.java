/*
 * Runs a set of slice tasks repeatedly on a Handler, spacing the runs by the delay of its
 * Frequency. start posts the executor once. run calls every task's execute with the executor and
 * the frequency, then reposts itself with postDelayed only while at least one task returned true
 * and stop has not been called. stop only clears a flag, so the next pending run sees it and ends
 * the loop.
 */
package com.cydalin.business.center.device;

import android.os.Handler;

import com.cydalin.common.util.LogUtils;

import java.util.ArrayList;

/**
 * 频率控制类
 *
 */
public class FrequencyExecutor implements Runnable {

    private static final String TAG = "MonitorCt";
    private ArrayList<SliceTask> sliceTasks = new ArrayList<SliceTask>(2);
    private Frequency frequency;
    private Handler handlerExe;
    private boolean isRunning = false; // 是否运行中
    private boolean shouldRunning = true; // 是否需要继续运行

    public FrequencyExecutor(Frequency freq, Handler hdler) {
        this.frequency = freq;
        this.handlerExe = hdler;
    }

    public void init() {
        this.isRunning = false; // 是否运行中
        this.shouldRunning = true; // 是否需要继续运行
        this.sliceTasks.clear();
    }

    /**
     * 开始运行状态监听.
     */
    public void start() {
        // isRunning blocks a second post while a run is pending, so repeated start calls keep a
        // single loop. shouldRunning is set even in that case, which revives a loop that stop
        // flagged but that has not yet run.
        if (!isRunning && handlerExe != null) {
            handlerExe.post(this);
            isRunning = true;
        }
        shouldRunning = true;       // 需要运行
    }

    /**
     * 停止运行状态监听.
     */
    public void stop() {
        shouldRunning = false;
    }

    /**
     * 判断是否真正在运行中
     */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * 判断是否需要运行中的状态
     */
    public boolean shouldRunning() {
        return shouldRunning;
    }

    public void addTask(SliceTask slice) {
        if (slice != null) {
            sliceTasks.add(slice);
        }
    }

    public void removeSliceTask(SliceTask slice) {
        if (slice != null) {
            sliceTasks.remove(slice);
        }
    }

    public static interface SliceTask {
        public boolean execute(FrequencyExecutor fe, Frequency freq);
    }

    @Override
    public void run() {
        isRunning = true;
        LogUtils.d(TAG, "====#freq#====" + frequency);
        if (!shouldRunning) {
            isRunning = false;
            return;
        }
        boolean runFlag = false;
        for (SliceTask slice : sliceTasks) {
            if (slice.execute(this, frequency)) {
                runFlag = true;
            }
        }
        // With Low, for example, a task returning true reposts the run after 30000 ms. If every
        // task returns false, or there are no tasks, isRunning drops to false and start must be
        // called again.
        if (runFlag && handlerExe != null && shouldRunning) {
            isRunning = true;
            handlerExe.postDelayed(this, frequency.getValue());
        } else {
            isRunning = false;
        }
    }
}
