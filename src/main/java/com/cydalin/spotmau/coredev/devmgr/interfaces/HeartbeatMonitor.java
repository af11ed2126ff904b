/*
 * Adds self-timed heartbeats and per-device error and local-channel tracking to DeviceMonitor.
 * beat runs only when canHeartbeat allows it, and it marks a request pending so overlapping beats
 * are refused. The device's reply is routed to the host as a success or as a coded result.
 * syncLocalChannel and setLocalEnabled decide whether the local channel is usable, and
 * updateFrequency derives the heartbeat frequency from that flag and the local Wi-Fi state.
 * recordError and resetErrors keep the error count and the last result returned by getQueryResult.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

import android.os.SystemClock;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.command.impl.SequenceCounter;
import com.cydalin.spotmau.coredev.devmgr.Frequency;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 心跳监听器负责用于可以进行自动心跳的监听器
 * 并以此为基类间接等同于支持了Querying和DeviceStatusControl，
 * 标记frequency
 */
public abstract class HeartbeatMonitor extends DeviceMonitor {
    /**
     * 命令生成器
     */
    protected static SequenceCounter commander = SequenceCounter.create16Bit();
    /**
     * Start time of the heartbeat awaiting a reply, or -1; while set, canHeartbeat refuses until
     * the callback clears it.
     */
    private final AtomicLong pendingSince = new AtomicLong(-1);
    /**
     * Set only after a 200 reply, so a failed heartbeat does not postpone the next one.
     */
    private final AtomicLong lastHeartbeatTime = new AtomicLong(-1);
    /**
     * Heartbeat frequency, kept apart from the inherited subscription frequency.
     */
    private Frequency currentFrequency = Frequency.XLow;
    private boolean localEnabled;
    private QueryResultType lastResult = QueryResultType.Success;
    private int errorCount;

    public HeartbeatMonitor(MonitorHost host, DeviceBase device) {
        super(host, device);
    }

    @Override
    public void beat() {
        if (!canHeartbeat()) return;
        //标记开始了
        pendingSince.set(SystemClock.elapsedRealtime());
        device.heartbeat(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int i, String vid) {
                //移除等待
                pendingSince.set(-1);
                // Every reply other than 200 is reported as a result with isLocal set to true.
                if (200 == i) {
                    markHeartbeatTime();
                    /**
                     * 标记一次Check
                     */
                    host.onHeartbeatSuccess(device.id);
                } else {
                    host.onHeartbeatResult(device.id, i, true);
                }
            }

        });
    }

    @Override
    public QueryResultType getQueryResult() {
        return lastResult;
    }

    @Override
    public int getErrorCount() {
        return errorCount;
    }

    public Frequency getCurrentFrequency() {
        return currentFrequency;
    }

    public boolean isLocalEnabled() {
        return localEnabled;
    }

    public void markHeartbeatTime() {
        lastHeartbeatTime.set(SystemClock.elapsedRealtime());
    }

    @Override
    public void recordError(int errorCode) {
        errorCount++;
        // Codes from 1000 to 2000 inclusive count as local network errors: 1500 gives ErrNetwork,
        // while 999 or 2001 give ErrOthers.
        if (errorCode >= 1000 && errorCode <= 2000) {
            //本地网络错误
            lastResult = QueryResultType.ErrNetwork;
        } else {
            //其余错误
            lastResult = QueryResultType.ErrOthers;
        }
    }

    public void resetErrors() {
        errorCount = 0;
        lastResult = QueryResultType.Success;
    }

    @Override
    public boolean matchesFrequency(Frequency frequency) {
        return this.currentFrequency.equals(frequency);
    }

    /**
     * Allowed only with a remote connection and no reply pending, and when there was either no
     * earlier success or the last one was at least XLow.getValue() - 8000 ms ago.
     */
    public boolean canHeartbeat() {
        //鉴定连接状况
        if (!device.isRemoteConnected()) {
            return false;
        }
        //如果在等待时不操作
        if (pendingSince.get() > 0) {
            return false;
        }
        //最近一次操作时间
        long lastTime = lastHeartbeatTime.get();
        //如果距离上次心跳已超过间隔
        return lastTime < 0 || SystemClock.elapsedRealtime() - lastTime >= Frequency.XLow.getValue() - 8000;
    }


    /**
     * 按本地通道所在网络更新本地可用状态
     */
    public boolean syncLocalChannel() {
        boolean isInner = DevicesHelper.isInCurrentNetwork(device.getLocalChannel());
        return setLocalEnabled(isInner);
    }

    /**
     * 更新通道频率
     */
    public void updateFrequency() {
        // No local channel gives Silence, a local Wi-Fi state of Waiting gives Medium, and
        // anything else gives XLow. The change is logged even when the value stays the same.
        Frequency old = currentFrequency;
        if (!localEnabled) {
            currentFrequency = Frequency.Silence;
        } else if (device.getDeviceConnectState(AdapterType.LocalWifi) == DeviceConnectState.Waiting) {
            currentFrequency = Frequency.Medium;
        } else {
            currentFrequency = Frequency.XLow;
        }
        SpLogger.logInfo("MonitorCt", device.id + " hb change from " + old + " to " + currentFrequency);
    }

    public boolean setLocalEnabled(boolean enable) {
        // The requested flag is passed through DevicesHelper.isLocalAvailable, and true is
        // returned only when the resulting flag differs from the stored one.
        boolean l = DevicesHelper.isLocalAvailable(device, enable);
        if (l == this.localEnabled) return false; //局部一样就不回调
        this.localEnabled = l;
        SpLogger.logDebug("MonitorCt", "change isLocal enable#" + device.id + "-" + l);
        return true;
    }
}
