/*
 * Keeps a list of monitored targets under one lock and drives periodic query, heartbeat and
 * subscribe requests for them through five FrequencyExecutor instances, one per Frequency level,
 * all posting to a single HandlerThread. Each target carries its own current query, heartbeat and
 * subscribe Frequency, and each slice task acts only on targets whose level matches the one it is
 * given, so a target is rescheduled by changing its level and calling startExecutorBy. Channel
 * connection changes, query, heartbeat and subscribe results, key events and CoAP notifications
 * arrive as callbacks. Each callback looks up the stored target by id, updates its state and
 * forwards to its soft-referenced listeners. startMonitor builds the looper and executors and
 * clears the list, so targets must be added after it; stopMonitor stops the executors, clears the
 * list and quits the looper.
 */
package com.cydalin.business.center.device;

import android.os.Handler;
import android.os.HandlerThread;

import com.cydalin.business.device.interfaces.Querying;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.coap.bean.CNotification;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.LocalChannel;
import com.cydalin.core.hal.bean.MessageChannel;
import com.cydalin.core.hal.bean.RemoteChannel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device state and event monitor.
 */
public class DeviceMonitor implements IMonitor, ICondition.OnConditionChangeListener, MessageChannel.OnDevConnectionListener {
    private static final String TAG = "MonitorCt";
    /** name of the monitor handler looper thread */
    private static final String MONITOR_THREAD_NAME = "hbhelper";

    /** frequency executors for query, heartbeat and subscribe tasks */
    private FrequencyExecutor mExecutorHigh;
    private FrequencyExecutor mExecutorMedium;
    private FrequencyExecutor mExecutorLow;
    private FrequencyExecutor mExecutorXLow;
    private FrequencyExecutor mExecutorXXLow;

    /** optional thread pool to run query requests */
    protected ExecutorService mThreadPool;

    /**
     * Ordered list of monitored targets, searched by unique id with a linear scan. Every read and
     * write holds mLockTargets, including the slice tasks running on the handler thread. Ids stay
     * unique because addMonitorable, the only place that adds, skips an id already present.
     */
    private ArrayList<Monitorable> mTargets = new ArrayList<>();
    /**
     * Guards mTargets and the per-target state changed here. Java monitors are reentrant, so the
     * public methods can call getMonitorable and indexOfMonitorable, which lock it again on the
     * same thread.
     */
    private Object mLockTargets = new Object();

    /**
     * Created together with mHandlerBH in initMyLooper and nulled in stopMyLooper. The
     * send...WhenAdded helpers check mHandlerBH, so once the monitor is stopped their one-off
     * posts are skipped.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandlerBH;
    /**
     * Static counter appended to the thread name, so each new looper thread gets a distinct name
     * such as hbhelper0, then hbhelper1 after a restart.
     */
    private static int sHandlerThreadNum = 0;

    @Override
    public void startMonitor() {
        // The looper and executors are only built when mHandlerBH is null, so a second start
        // without a stop reuses them. Clearing the list and re-initialising the executors happens
        // under the lock, so no slice task can iterate half-reset state.
        initMyLooper();
        synchronized (mLockTargets) {
            mTargets.clear();
            initExecutors();
        }
    }

    @Override
    public void stopMonitor() {
        // The executors are stopped and the list emptied under the lock, and the looper is quit
        // after that. The executor objects remain, but the next startMonitor replaces them with
        // new ones bound to a new thread, because mHandlerBH is null again.
        synchronized (mLockTargets) {
            stopExecutors();
            if (mTargets != null) {
                mTargets.clear();
            }
        }
        stopMyLooper();
    }

    /**
     * All five executors share mHandlerBH, so every slice task and every one-off post runs on the
     * same single thread, one at a time.
     */
    private void initMyLooper() {
        if (mHandlerBH == null) {
            mHandlerThread = new HandlerThread(MONITOR_THREAD_NAME + sHandlerThreadNum++);
            mHandlerThread.start();
            mHandlerBH = new Handler(mHandlerThread.getLooper());
            mExecutorHigh = new FrequencyExecutor(Frequency.High, mHandlerBH);
            mExecutorMedium = new FrequencyExecutor(Frequency.Medium, mHandlerBH);
            mExecutorLow = new FrequencyExecutor(Frequency.Low, mHandlerBH);
            mExecutorXLow = new FrequencyExecutor(Frequency.XLow, mHandlerBH);
            mExecutorXXLow = new FrequencyExecutor(Frequency.XXLow, mHandlerBH);
        }
    }

    private void stopMyLooper() {
        if (mHandlerThread != null) {
            // Looper.quit drops messages still queued, such as one-off query or heartbeat posts
            // that have not yet run.
            mHandlerThread.getLooper().quit();
            mHandlerThread = null;
            mHandlerBH = null;
        }
    }

    /**
     * Each slice task acts only on targets whose level equals the Frequency it is given. With this
     * mapping, a query can fire at High, Medium or Low, a heartbeat only at High or XLow, and a
     * subscribe only at High or XXLow.
     */
    private void initExecutors() {
        mExecutorHigh.init();
        mExecutorHigh.addTask(mTaskQuery);
        mExecutorHigh.addTask(mTaskSubscribe);
        mExecutorHigh.addTask(mTaskHb);

        mExecutorMedium.init();
        mExecutorMedium.addTask(mTaskQuery);

        mExecutorLow.init();
        mExecutorLow.addTask(mTaskQuery);

        mExecutorXLow.init();
        mExecutorXLow.addTask(mTaskHb);

        mExecutorXXLow.init();
        mExecutorXXLow.addTask(mTaskSubscribe);
    }

    /**
     * Requires the executors built by initMyLooper.
     */
    private void stopExecutors() {
        mExecutorHigh.stop();
        mExecutorMedium.stop();
        mExecutorLow.stop();
        mExecutorXLow.stop();
        mExecutorXXLow.stop();
    }

    @Override
    public void onLocalConditionChanged(ICondition condition, boolean isEnvOK) {
        // Only targets that are already monitored are affected. Each entry is looked up by unique
        // id, so the stored instance is updated even if the condition holds another copy.
        if (condition == null || condition.getMonitorList() == null) {
            return;
        }

        List<Monitorable> monitorDevList = condition.getMonitorList();

        synchronized (mLockTargets) {
            LogUtils.i(TAG, "condition changed " + isEnvOK + ",l:" + monitorDevList);
            for (Monitorable target : monitorDevList) {
                Monitorable tTarget = getMonitorable(target.getUniqueId());
                if (tTarget != null) {
                    // updateLocalEnable reports whether the local-enable flag flipped. The
                    // LocalWifi state is changed only on a flip and only for devices that have
                    // that channel: Waiting when local access is re-enabled, Disconnected when it
                    // is lost.
                    boolean isChanged = tTarget.updateLocalEnable(isEnvOK);
                    if (isChanged && tTarget.dev.hasChannel(AdapterType.LocalWifi)) {
                        if (tTarget.isLocalEnable) {
                            tTarget.dev.setDeviceConnectState(AdapterType.LocalWifi, DeviceConnectState.Waiting);
                        } else {
                            tTarget.dev.setDeviceConnectState(AdapterType.LocalWifi, DeviceConnectState.Disconnected);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRemoteConditionChanged(ICondition condition, boolean isRemoteReachaable) {
        // do nothing at present.
    }

    @Override
    public void onDevConnectionChanged(Device dev, AdapterType adapterType, DeviceConnectState oldState) {
        // Only LocalWifi and Remote are routed; other adapter types fall through the switch with
        // no action.
        switch (adapterType) {
            case LocalWifi:
                onLocalConnectionChanged(dev, oldState);
                break;
            case Remote:
                onRemoteConnectionChanged(dev, oldState);
                break;
        }
    }

    /**
     * Unknown devices are ignored. For a monitored one, all levels are recomputed and the
     * heartbeat and query executors for the new levels are started. The follow-up action depends
     * on the local state. On Disconnected, the device is subscribed through Remote instead. On
     * Waiting, the local error counters are reset. On Connected, the counters are reset, an
     * immediate query is posted, and the device is resubscribed locally if
     * updateSubscribeAdapterType reports a change. Other states get no follow-up.
     */
    public void onLocalConnectionChanged(Device dev, DeviceConnectState oldState) {
        synchronized (mLockTargets) {
            LogUtils.d(TAG, "dev loc con:" + dev + ", old:" + oldState);
            int idx = indexOfMonitorable(dev.id);
            if (idx >= 0) {
                Monitorable target = mTargets.get(idx);
                target.printConnectState();
                target.updateAllFrequency();
                // A Silence level maps to no executor, so this call and the next do nothing for a
                // silenced target.
                startExecutorBy(target.curfrequencyHb);
                startExecutorBy(target.curfrequencyQuery);
                DeviceConnectState localConnectState = dev.getDeviceConnectState(AdapterType.LocalWifi);

                switch (localConnectState) {
                    case Disconnected:
                        target.subscribeDeviceFeedback(dev, AdapterType.Remote);
                        break;
                    case Waiting:
                        target.resetLocalErrCodes();
                        break;
                    case Connected:
                        target.resetLocalErrCodes();
                        sendQueryRequestWhenAdded(target);
                        if (target.updateSubscribeAdapterType()) {
                            target.subscribeDeviceFeedback(dev, AdapterType.LocalWifi);
                        }
                        break;
                }
            }
        }
    }

    public void onRemoteConnectionChanged(Device dev, DeviceConnectState oldState) {
        synchronized (mLockTargets) {
            LogUtils.d(TAG, "dev cloud con:" + dev + ", old:" + oldState);
            Monitorable tTarget = getMonitorable(dev.id);
            if (tTarget != null) {
                tTarget.printConnectState();
                // Clearing the cached state makes mTaskQuery treat the target as unknown again,
                // because it only queries targets whose jsState is null. The connection listener
                // also receives this null state.
                tTarget.jsState = null;
                boolean isRemoteConnected = dev.isRemoteConnected();

                // On connect, the remote channel is marked Connected and a key acquisition is
                // queued. On disconnect, the stored key is dropped and both remote and local are
                // marked Disconnected.
                if (isRemoteConnected) {
                    dev.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Connected);
                    CoapProxy.getInstance().addKeyAcquireTask(dev);
                } else {
                    dev.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Disconnected);
                    CoapProxy.getInstance().removeExpiredSecureKey(dev.id);
                    dev.setDeviceConnectState(AdapterType.LocalWifi, DeviceConnectState.Disconnected);
                }
                tTarget.updateQueryFrequency();
                // An immediate query is posted only when the executor for the new level is already
                // running. Otherwise the start below lets the periodic task pick up the target,
                // whose jsState was just cleared.
                if (isRemoteConnected && getExecutorByFrequency(tTarget.curfrequencyQuery).isRunning()) {
                    sendQueryRequestWhenAdded(tTarget);
                }
                startExecutorBy(tTarget.curfrequencyQuery);
                notifyDeviceConnectionChanged(tTarget, dev.getDeviceConnectState(AdapterType.Remote), tTarget.jsState, tTarget.errType);
            }
        }
    }

    @Override
    public void onQueryResponseReceived(Monitorable aTarget, String jsState, boolean isLocalQuery) {
        if (aTarget == null || aTarget.dev == null) {
            return;
        }
        synchronized (mLockTargets) {
            LogUtils.d(TAG, "query recevied-" + aTarget.dev.id + ":" + isLocalQuery + "jsState:" + jsState);
            // The argument may be a different instance, so the stored target with the same unique
            // id is the one updated.
            Monitorable target = getMonitorable(aTarget.getUniqueId());
            if (target == null) {
                LogUtils.d(TAG, "hb received now have not!");
            } else {
                // The whole state string is replaced, not merged as notifications are. A non-null
                // jsState also stops mTaskQuery from querying this target again until it is
                // cleared.
                target.jsState = jsState;
                target.errType = Querying.QueryResultType.Success;
                target.updateQueryFrequency();
                // Only the side that answered has its error counters reset. A local answer also
                // proves the local channel reachable, so it is marked Connected.
                if (isLocalQuery) {
                    target.resetLocalErrCodes();
                    target.setLocalDeviceConnectState(DeviceConnectState.Connected);
                } else {
                    target.resetCloudErrCodes();
                }
                notifyDeviceRealTimeStateChange(target, jsState);
            }
        }
    }

    @Override
    public void onQueryFailed(Monitorable aTarget, int errCode, boolean isLocalQuery) {
        if (aTarget == null || aTarget.dev == null) {
            return;
        }
        synchronized (mLockTargets) {
            LogUtils.d(TAG, "query failed-" + aTarget.dev.id + ":" + isLocalQuery + "-" + errCode);
            Monitorable target = getMonitorable(aTarget.getUniqueId());
            if (target == null) {
                LogUtils.e(TAG, "hb received now have not!");
            } else {
                // The error is recorded only on the side that failed. Unlike onHeartbeatFailed, no
                // connection state is changed here.
                if (isLocalQuery) {
                    target.notifyLocalErrFound(errCode);
                } else {
                    target.notifyCloudErrFound(errCode);
                }
            }
        }
    }

    @Override
    public void onDevStateUpdated(CNotification notification) {
        if (notification == null || notification.payload == null) {
            return;
        }

        LogUtils.d(TAG, "notify state updated:" + notification);

        synchronized (mLockTargets) {
            Monitorable target = getMonitorable(notification.devId);
            if (target != null) {
                // A notification proves its source channel reachable, so that side is marked
                // Connected. Other adapter types change no state, but their payload is still
                // merged below.
                switch (notification.fromAdapterType) {
                    case Remote:
                        target.setCloudDeviceConnectState(DeviceConnectState.Connected);
                        break;
                    case LocalWifi:
                        target.setLocalDeviceConnectState(DeviceConnectState.Connected);
                        break;
                }
                updateAndNotifyDeviceState(notification.payload.getPayloadString(), target);
            }
        }
    }

    @Override
    public void onDevEventNotified(CNotification notification) {
        if (notification == null) {
            return;
        }

        LogUtils.d(TAG, "notify event-" + notification);

        // Events change no target state; they are only forwarded to the event listener.
        synchronized (mLockTargets) {
            Monitorable target = getMonitorable(notification.devId);
            if (target != null) {
                notifyDeviceEventNotified(target, notification);
            }
        }
    }

    @Override
    public void onDevOnline(CNotification notification) {
        if (notification == null) {
            return;
        }

        LogUtils.d(TAG, "notify online-" + notification);

        synchronized (mLockTargets) {
            Monitorable target = getMonitorable(notification.devId);
            if (target != null) {
                // Only a LocalWifi online notice triggers an immediate heartbeat post; other
                // sources are ignored.
                switch (notification.fromAdapterType) {
                    case LocalWifi:
                        sendHBRequestWhenAdded(target);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onHeartbeatReceived(Monitorable aTarget) {
        if (aTarget == null || aTarget.dev == null) {
            return;
        }
        synchronized (mLockTargets) {
            LogUtils.d(TAG, "hb recevied-" + aTarget.dev.id);
            Monitorable target = getMonitorable(aTarget.getUniqueId());
            if (target == null) {
                LogUtils.d(TAG, "hb received now have not!");
            } else {
                // A heartbeat success marks the query result Success, resets local errors and sets
                // the local channel Connected, but leaves the cached jsState untouched.
                target.errType = Querying.QueryResultType.Success;
                target.resetLocalErrCodes();
                target.setLocalDeviceConnectState(DeviceConnectState.Connected);
            }
        }
    }

    @Override
    public void onHeartbeatFailed(Monitorable aTarget, int errCode, boolean isLocal) {
        if (aTarget == null || aTarget.dev == null) {
            return;
        }
        synchronized (mLockTargets) {
            LogUtils.d(TAG, "hb failed-" + aTarget.dev.id + "-" + errCode);
            Monitorable target = getMonitorable(aTarget.getUniqueId());
            if (target == null) {
                LogUtils.e(TAG, "hb received now have not!");
            } else {
                // The failure is counted first, then determineOffline judges from the local
                // network and other error counters whether to mark the local channel Disconnected.
                target.notifyLocalErrFound(errCode);
                if (target.determineOffline(target.errNetLocal, target.errOthersLocal)) {
                    target.setLocalDeviceConnectState(DeviceConnectState.Disconnected);
                }
            }
        }
    }

    @Override
    public void onKeyAcquired(Device dev, String key) {
        if (dev == null || key == null) {
            return;
        }
        LogUtils.d(TAG, "key acquired#" + dev.id);
        synchronized (mLockTargets) {
            Monitorable tTarget = getMonitorable(dev.id);
            if (tTarget != null) {
                // The no-argument updateLocalEnable re-evaluates local access now that a key
                // exists. Only a flip changes the channel: Waiting when enabled, Disconnected when
                // not.
                boolean isChanged = tTarget.updateLocalEnable();
                if (isChanged) {
                    LocalChannel channel = dev.getLocalChannel();
                    if (channel == null) {
                        LogUtils.d(TAG, "key no local dev");
                    } else if (tTarget.isLocalEnable) {
                        channel.setDeviceConnectState(DeviceConnectState.Waiting);
                    } else {
                        channel.setDeviceConnectState(DeviceConnectState.Disconnected);
                    }
                }
            }
        }
    }

    @Override
    public void onKeyInvalid(String devId) {
        if (devId == null) {
            return;
        }
        LogUtils.d(TAG, "key invalid#" + devId);
        synchronized (mLockTargets) {
            Monitorable tTarget = getMonitorable(devId);
            if (tTarget != null) {
                // Only a flip of the local-enable flag is acted on, and then the local channel is
                // set Disconnected whatever the new flag value is.
                boolean isChanged = tTarget.updateLocalEnable();
                if (isChanged) {
                    LocalChannel channel = tTarget.dev.getLocalChannel();
                    if (channel != null) {
                        channel.setDeviceConnectState(DeviceConnectState.Disconnected);
                    }
                }
            }
        }
    }

    @Override
    public void onSubscribeSuccess(Monitorable target, boolean isLocal) {
        if (target == null) {
            return;
        }
        LogUtils.d(TAG, "subscribe suc#" + target.dev.id + ", islocal:" + isLocal);

        synchronized (mLockTargets) {
            Monitorable tTaget = getMonitorable(target.dev.id);
            if (tTaget != null) {
                // After a success, resubscription drops to the XXLow executor, the slowest level
                // that carries mTaskSubscribe.
                target.updateSubFrequency(Frequency.XXLow);
                startExecutorBy(target.curfrequencySub);
            }
        }
    }

    @Override
    public void onSubscribeFail(Monitorable target, int errCode, boolean isLocal) {
        if (target == null) {
            return;
        }
        LogUtils.e(TAG, "subscribe failed#" + target.dev.id + ", islocal:" + isLocal + "-" + errCode);
        synchronized (mLockTargets) {
            // A failure moves resubscription to the High executor so it is retried at the fastest
            // level.
            target.updateSubFrequency(Frequency.High);
            startExecutorBy(target.curfrequencySub);
        }
    }

    @Override
    public void onUnsubscribeSuccess(Monitorable target, boolean isLocal) {
    }

    @Override
    public void onUnsubscribeFail(Monitorable target, int errCode, boolean isLocal) {
    }

    @Override
    public void addMonitorable(Monitorable target) {
        if (target == null) {
            return;
        }
        LogUtils.d(TAG, "add monitor- " + target);
        target.printConnectState();

        synchronized (mLockTargets) {
            int idx = indexOfMonitorable(target.getUniqueId());
            if (idx < 0) {
                LocalChannel localChannel = target.dev.getLocalChannel();
                // A local channel on a device without local access starts out Disconnected. This
                // is set before this monitor becomes that channel's connectListener.
                if (localChannel != null && !target.isLocalEnable) {
                    localChannel.setDeviceConnectState(DeviceConnectState.Disconnected);
                }
                if (localChannel != null) {
                    localChannel.connectListener = this;
                }
                RemoteChannel remoteChannel = target.dev.getRemoteChannel();
                if (remoteChannel != null) {
                    remoteChannel.connectListener = this;
                }

                mTargets.add(target);
                // Levels are computed after the target is in the list, so the slice tasks started
                // below can already see it.
                target.updateAllFrequency();
                target.updateSubscribeAdapterType();
                // Devices of this product type get every level set to Silence. No executor is
                // started for them, and the one-off posts below also skip them at run time.
                if (target.dev.productId == ProductType.IPCNeo.id) {
                    target.curfrequencyHb = Frequency.Silence;
                    target.curfrequencyQuery = Frequency.Silence;
                    target.curfrequencySub = Frequency.Silence;
                }
                startExecutorBy(target.curfrequencyQuery);
                startExecutorBy(target.curfrequencyHb);
                startExecutorBy(target.curfrequencySub);
                // One-off heartbeat, query and subscribe posts run on the handler thread without
                // waiting for the first periodic tick.
                sendHBRequestWhenAdded(target);
                sendQueryRequestWhenAdded(target);
                sendSubscribeWhenAdded(target);
            }
        }
    }

    @Override
    public void removeMonitorable(Monitorable target) {
        if (target == null) {
            return;
        }
        // The target leaves the list first, so no slice task resubscribes it. The unsubscribe on
        // Auto then runs outside the lock.
        removeMonitorable(target.getUniqueId());
        target.unsubscribeDeviceFeedback(target.dev, AdapterType.Auto);
    }

    @Override
    public void removeMonitorable(String targetId) {
        synchronized (mLockTargets) {
            LogUtils.d(TAG, "remove monitor- " + targetId);
            int idx = indexOfMonitorable(targetId);
            if (idx >= 0) {
                mTargets.remove(idx);
            }
        }
    }

    @Override
    public void updateMonitorableFrequecy(String devId, Frequency localQueryLevel, Frequency cloudQueryLevel) {
        synchronized (mLockTargets) {
            Monitorable target = getMonitorable(devId);
            if (target == null) {
                LogUtils.w(TAG, "update freq not contain!!" + devId);
            } else {
                // Stores the preferred local and cloud query levels, then updateQueryFrequency
                // derives curfrequencyQuery from them. Heartbeat and subscribe levels are
                // untouched.
                target.frequencyLocal = localQueryLevel;
                target.frequencyCloud = cloudQueryLevel;
                target.updateQueryFrequency();
                startExecutorBy(target.curfrequencyQuery);
            }
        }
    }

    @Override
    public void pauseDeviceMonitorable(String devId) {
        synchronized (mLockTargets) {
            LogUtils.d(TAG, "==pause #" + devId);
            Monitorable target = getMonitorable(devId);
            if (target != null) {
                // Setting all three levels to Silence makes every slice task skip the target while
                // the executors keep running for others. isPause marks it for
                // restartDeviceMonitorable.
                target.isPause = true;
                target.curfrequencyQuery = Frequency.Silence;
                target.curfrequencyHb = Frequency.Silence;
                target.curfrequencySub = Frequency.Silence;
                LogUtils.d(TAG, "changed to #" + devId + "-" + target);
            }
        }
    }

    @Override
    public void restartDeviceMonitorable(String devId) {
        synchronized (mLockTargets) {
            LogUtils.d(TAG, "==restart #" + devId);
            Monitorable target = getMonitorable(devId);
            if (target != null) {
                // Only a paused target is restarted. The steps mirror addMonitorable, except that
                // the subscribe level is forced to XXLow after the recomputation.
                if (!target.isPause) {
                    LogUtils.d(TAG, "No need started#" + devId);
                } else {
                    target.updateAllFrequency();
                    target.updateSubFrequency(Frequency.XXLow);
                    target.updateSubscribeAdapterType();
                    if (target.dev.productId == ProductType.IPCNeo.id) {
                        target.curfrequencyHb = Frequency.Silence;
                        target.curfrequencyQuery = Frequency.Silence;
                        target.curfrequencySub = Frequency.Silence;
                    }
                    startExecutorBy(target.curfrequencyQuery);
                    startExecutorBy(target.curfrequencyHb);
                    startExecutorBy(target.curfrequencySub);
                    sendHBRequestWhenAdded(target);
                    sendQueryRequestWhenAdded(target);
                    sendSubscribeWhenAdded(target);
                }
            }
        }
    }

    @Override
    public Monitorable getMonitorable(String targetId) {
        synchronized (mLockTargets) {
            int idx = indexOfMonitorable(targetId);
            return idx < 0 ? null : mTargets.get(idx);
        }
    }

    @Override
    public void clearMonitorables() {
        synchronized (mLockTargets) {
            mTargets.clear();
        }
    }

    @Override
    public void setThreadPool(ExecutorService service) {
        mThreadPool = service;
    }

    @Override
    public void setOnStateChangeListeners(Monitorable target, OnRealTimeStateListener realTimeListener, OnConnectionChangeListener connectionListener, OnDeviceEventListener deviceEventListener) {
        if (target == null ||
                (realTimeListener == null && connectionListener == null && deviceEventListener == null)) {
            return;
        }
        synchronized (mLockTargets) {
            int idx = indexOfMonitorable(target.getUniqueId());
            if (idx >= 0) {
                Monitorable tTarget = mTargets.get(idx);
                if (realTimeListener != null) {
                    tTarget.srRealTimeListener = new SoftReference<>(realTimeListener);
                }
                if (connectionListener != null) {
                    tTarget.srConListener = new SoftReference<>(connectionListener);
                }
                if (deviceEventListener != null) {
                    tTarget.srDevEventListener = new SoftReference<>(deviceEventListener);
                }
            }
        }
    }

    @Override
    public void setOnConnectionChangeListener(Monitorable target, OnConnectionChangeListener listener) {
        if (listener == null || target == null) {
            return;
        }
        synchronized (mLockTargets) {
            int idx = indexOfMonitorable(target.getUniqueId());
            if (idx >= 0) {
                Monitorable tTarget = mTargets.get(idx);
                tTarget.srConListener = new SoftReference<>(listener);
            }
        }
    }

    @Override
    public void setOnRealTimeStateListener(Monitorable target, OnRealTimeStateListener listener) {
        if (listener == null || target == null) {
            return;
        }
        synchronized (mLockTargets) {
            int idx = indexOfMonitorable(target.getUniqueId());
            if (idx >= 0) {
                Monitorable tTarget = mTargets.get(idx);
                tTarget.srRealTimeListener = new SoftReference<>(listener);
            }
        }
    }

    @Override
    public void setOnDevEventListener(Monitorable target, OnDeviceEventListener listener) {
        if (listener == null || target == null) {
            return;
        }
        synchronized (mLockTargets) {
            int idx = indexOfMonitorable(target.getUniqueId());
            if (idx >= 0) {
                Monitorable tTarget = mTargets.get(idx);
                tTarget.srDevEventListener = new SoftReference<>(listener);
            }
        }
    }

    /**
     * Returns the cached state JSON text. It is null for an unknown id or when no state has been
     * received yet, or after a remote connection change cleared it.
     */
    public String getMonitorDeviceStatus(String devId) {
        if (devId == null) {
            return null;
        }
        synchronized (mLockTargets) {
            Monitorable target = getMonitorable(devId);
            if (target != null) {
                return target.jsState;
            } else {
                return null;
            }
        }
    }

    /**
     * Merges res into the cached state and notifies only when the merged text differs from the old
     * one. For example, old {"a":1,"b":2} with res {"b":3} becomes {"a":1,"b":3} and is notified.
     * Returns the target, or null when the id is unknown.
     */
    public Monitorable updateMonitorDeviceStatus(String devId, String res) {
        LogUtils.d(TAG, "res:" + res);
        synchronized (mLockTargets) {
            Monitorable target = getMonitorable(devId);
            if (target != null) {
                String strOld = null;
                if (target.jsState != null) {
                    strOld = new String(target.jsState);
                }
                String merged = mergeStatus(res, target.jsState);
                // a failed merge keeps the old status; unchanged status is not notified
                if (merged != null && !merged.equals(strOld)) {
                    target.jsState = merged;
                    notifyDeviceRealTimeStateChange(target, target.jsState);
                }
            }
            return target;
        }
    }

    /**
     * Unlike updateMonitorDeviceStatus, any successful merge is notified, even when the content
     * did not change.
     */
    private void updateAndNotifyDeviceState(String msg, Monitorable target) {
        String merged = mergeStatus(msg, target.jsState);
        // a failed merge keeps the old status
        if (merged != null) {
            target.jsState = merged;
            notifyDeviceRealTimeStateChange(target, target.jsState);
        }
    }

    /**
     * Every caller holds mLockTargets, so listeners run under the lock on the caller's thread. A
     * listener that calls back into this monitor reenters fine, while other threads block until it
     * returns. A cleared soft reference means nothing is delivered.
     */
    private void notifyDeviceConnectionChanged(Monitorable target, DeviceConnectState state, String jsState, Querying.QueryResultType errType) {
        OnConnectionChangeListener listener = target.srConListener.get();
        if (listener != null) {
            listener.onConnectionChanged(target, state, jsState, errType);
        }
    }

    private void notifyDeviceRealTimeStateChange(Monitorable target, String jsState) {
        OnRealTimeStateListener listener = target.srRealTimeListener.get();
        if (listener != null) {
            listener.onRealTimeStateUpdated(target, jsState);
        }
    }

    private void notifyDeviceEventNotified(Monitorable target, CNotification notification) {
        OnDeviceEventListener listener = target.srDevEventListener.get();
        if (listener != null) {
            listener.onDeviceEventNotified(target, notification);
        }
    }

    /**
     * Silence maps to no executor, so starting it is a no-op.
     */
    private void startExecutorBy(Frequency freq) {
        FrequencyExecutor tExecutor = getExecutorByFrequency(freq);
        if (tExecutor != null) {
            tExecutor.start();
        }
    }

    /**
     * Posts a single query to the handler thread, independent of the target's level. The product
     * check is made when the post runs, not when it is queued.
     */
    private void sendQueryRequestWhenAdded(final Monitorable target) {
        if (mHandlerBH != null) {
            mHandlerBH.post(new Runnable() {
                @Override
                public void run() {
                    if (target.dev.productId != ProductType.IPCNeo.id) {
                        target.query();
                    }
                }
            });
        }
    }

    private void sendHBRequestWhenAdded(final Monitorable target) {
        if (mHandlerBH != null) {
            mHandlerBH.post(new Runnable() {
                @Override
                public void run() {
                    if (target.dev.productId != ProductType.IPCNeo.id) {
                        target.hearbeating();
                    }
                }
            });
        }
    }

    private void sendSubscribeWhenAdded(final Monitorable target) {
        if (mHandlerBH != null) {
            mHandlerBH.post(new Runnable() {
                @Override
                public void run() {
                    if (target.dev.productId != ProductType.IPCNeo.id) {
                        target.subscribeDeviceFeedback(target.dev, AdapterType.Auto);
                        LogUtils.d(TAG, "====send=sub===" + target);
                    }
                }
            });
        }
    }

    private boolean sendQueryRequest(final Monitorable target, Frequency freq) {
        boolean sent = false;
        if (target == null) {
            LogUtils.e(TAG, "mc has a null target");
        } else if (target.dev.productId != ProductType.IPCNeo.id && !Frequency.Silence.equals(target.curfrequencyQuery) && freq.equals(target.curfrequencyQuery)) {
            if (mThreadPool == null) {
                target.query();
            } else {
                // With a pool, the query runs later under the lock on a pool thread. It is still
                // reported as sent at once.
                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mLockTargets) {
                            target.query();
                        }
                    }
                });
            }
            sent = true;
        }
        return sent;
    }

    private boolean sendLocalDevHeartbeat(Monitorable target, Frequency freq) {
        boolean sent = false;
        // A heartbeat goes out only at the target's own heartbeat level and only when the local
        // channel reports itself valid.
        if (target != null && target.curfrequencyHb.equals(freq) && target.dev.productId != ProductType.IPCNeo.id) {
            LocalChannel localChannel = target.dev.getLocalChannel();
            if (localChannel.isValid()) {
                target.hearbeating();
                sent = true;
            }
        }
        return sent;
    }

    private boolean sendSubscribeRequest(Monitorable target, Frequency freq) {
        boolean subed = false;
        if (target != null && target.curfrequencySub.equals(freq) && target.dev.productId != ProductType.IPCNeo.id) {
            // The result of subscribeDeviceFeedback is returned, so the task's result reflects
            // whether a subscribe was actually made.
            subed = target.subscribeDeviceFeedback(target.dev, AdapterType.Auto);
        }
        return subed;
    }

    /**
     * Linear scan by unique id that returns the first match, or -1 for a null or unknown id.
     */
    private int indexOfMonitorable(String id) {
        if (id != null) {
            synchronized (mLockTargets) {
                for (int i_target = 0; i_target < mTargets.size(); i_target++) {
                    Monitorable target = mTargets.get(i_target);
                    if (id.equals(target.getUniqueId())) {
                        return i_target;
                    }
                }
            }
        }
        return -1;
    }

    private FrequencyExecutor getExecutorByFrequency(Frequency freq) {
        FrequencyExecutor executor;
        // Silence returns null, so callers must handle it. Any value not listed falls through to
        // the Medium executor.
        switch (freq) {
            case High:
                executor = mExecutorHigh;
                break;
            case Silence:
                executor = null;
                break;
            case Low:
                executor = mExecutorLow;
                break;
            case XLow:
                executor = mExecutorXLow;
                break;
            case XXLow:
                executor = mExecutorXXLow;
                break;
            case Medium:
            default:
                executor = mExecutorMedium;
                break;
        }
        return executor;
    }

    /**
     * Shallow merge: each top-level key of src overwrites the same key in dst, and nested objects
     * are replaced rather than merged. For example, src {"p":{"x":1}} over dst {"p":{"y":2},"q":0}
     * gives {"p":{"x":1},"q":0}. A null dst returns src unparsed. A parse failure of either side
     * returns null.
     */
    private String mergeStatus(String src, String dst) {
        String rs;
        // copy every key of src over dst; without dst, src is taken as is
        if (dst == null) {
            rs = src;
        } else {
            try {
                JSONObject jsonSrc = new JSONObject(src);
                JSONObject jsonDst = new JSONObject(dst);
                Iterator<String> it = jsonSrc.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    jsonDst.put(key, jsonSrc.get(key));
                }
                LogUtils.d(TAG, "merge status--" + jsonDst);
                rs = jsonDst.toString();
            } catch (JSONException e) {
                LogUtils.e(TAG, "merge status err!" + e.toString());
                rs = null;
            }
        }
        return rs;
    }

    /**
     * Periodic query pass that only covers targets without cached state, so after a response this
     * target is no longer polled until jsState is cleared again. Returns true if any query was
     * sent.
     */
    private FrequencyExecutor.SliceTask mTaskQuery = new FrequencyExecutor.SliceTask() {
        @Override
        public boolean execute(FrequencyExecutor executor, Frequency freq) {
            boolean taskRunned = false;
            synchronized (mLockTargets) {
                for (Monitorable target : mTargets) {
                    // The stop check runs before each target so a stop takes effect mid-pass.
                    // Breaking out returns false even when earlier targets were already queried.
                    if (!executor.shouldRunning()) {
                        taskRunned = false;
                        break;
                    }
                    if (target.jsState == null && sendQueryRequest(target, freq)) {
                        LogUtils.d(TAG, "====send==query==" + freq + "=" + target);
                        taskRunned = true;
                    }
                }
            }
            return taskRunned;
        }
    };

    /**
     * Periodic heartbeat pass over all targets at the given level, with the same mid-pass stop
     * rule as mTaskQuery.
     */
    private FrequencyExecutor.SliceTask mTaskHb = new FrequencyExecutor.SliceTask() {
        @Override
        public boolean execute(FrequencyExecutor executor, Frequency freq) {
            boolean taskRunned = false;
            synchronized (mLockTargets) {
                for (Monitorable target : mTargets) {
                    if (!executor.shouldRunning()) {
                        taskRunned = false;
                        break;
                    }
                    if (sendLocalDevHeartbeat(target, freq)) {
                        LogUtils.d(TAG, "====send=hb===" + freq + "=" + target);
                        taskRunned = true;
                    }
                }
            }
            return taskRunned;
        }
    };

    /**
     * Periodic subscribe pass at the given level. It returns true only when at least one
     * subscribeDeviceFeedback call reported success before any stop.
     */
    private FrequencyExecutor.SliceTask mTaskSubscribe = new FrequencyExecutor.SliceTask() {
        @Override
        public boolean execute(FrequencyExecutor executor, Frequency freq) {
            boolean taskRunned = false;
            synchronized (mLockTargets) {
                for (Monitorable target : mTargets) {
                    if (!executor.shouldRunning()) {
                        taskRunned = false;
                        break;
                    }
                    if (sendSubscribeRequest(target, freq)) {
                        LogUtils.d(TAG, "====send=sub===" + freq + "-" + target);
                        taskRunned = true;
                    }
                }
            }
            return taskRunned;
        }
    };
}
