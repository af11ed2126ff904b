/*
 * Caches the real-time status of one door lock and relays DeviceCenter events for that lock to
 * weakly held DoorLockListeners. init binds to a device id once until destroy, registers as three
 * DeviceCenter listeners, seeds the status from the lock's cached value and starts an async query.
 * For a family head's Bluetooth lock that is remote-connected but not BLE-connected, a keep-alive
 * request runs every 15 s. That keep-alive is re-checked on every connection change. The listener
 * list exists only between init and destroy.
 */
package com.cydalin.ui.doorlock.connect;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.doorlock.interfaces.DoorLockListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class DoorLockStatusManager implements MonitorHost.NamedAttributeListener,
        MonitorHost.ConnectStateListener, MonitorHost.AttributeListener {
    private static final String TAG = "c";
    private DoorLock doorLock;
    private DoorLockStatus realTimeStatus;
    private AtomicBoolean queryingFlag;
    private ArrayList<WeakReference<DoorLockListener>> statusListeners;
    private AliveTask aliveTask;
    /**
     * One Timer is reused across tasks. It is cancelled only in destroy, after which a new one is
     * created.
     */
    private Timer aliveTimer;

    private boolean initialized;

    private class AliveTask extends TimerTask {

        @Override
        public void run() {
            SpLogger.logDebug(TAG, "AliveTask running");
            // The field is copied once, so the null check and the call see the same value even if
            // destroy clears it from another thread.
            DoorLock lock = doorLock;
            if (lock != null) {
                ((DoorLockV4) lock).reqKeepAlive(null);
            }
        }
    }

    private DoorLockStatusManager() {

    }

    public static DoorLockStatusManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final DoorLockStatusManager INSTANCE = new DoorLockStatusManager();
    }

    /**
     * 家庭主账号 && 蓝牙设备  => 待机保活
     */
    private void startAliveTaskIfNeeded() {
        // All five conditions must hold. If any fails, for example when BLE connects, the
        // keep-alive stops.
        if (doorLock != null && FamilyStorage.isFamilyHead()
                && doorLock.isBluetoothLock()
                && !doorLock.isBLEConnected()
                && doorLock.isRemoteConnected()) {

            // At most one task is scheduled. It runs first after 500 ms and then every 15000 ms.
            if (aliveTask == null) {
                SpLogger.logDebug(TAG, "start AliveTimerTask");
                aliveTask = new AliveTask();
                if (aliveTimer == null) {
                    aliveTimer = new Timer();
                }
                aliveTimer.schedule(aliveTask, 500, 15 * 1000);
            }
        } else {
            cancelAliveTask();
        }
    }

    private void cancelAliveTask() {
        if (aliveTask != null) {
            // TimerTask.cancel stops only this task; the Timer thread stays alive for later tasks.
            aliveTask.cancel();
            aliveTask = null;
            SpLogger.logDebug(TAG, "cancelAliveTimerTask");
        }
    }

    public void init(String devId) {
        // A second init with another device id is ignored until destroy. A device that is not a
        // DoorLock leaves initialized false, so a later init can retry.
        if (initialized) {
            // 已经初始化过，直接返回
            SpLogger.logDebug(TAG, "DoorLockStatusManager mIsInit return");
            return;
        }

        DeviceBase device = DeviceCenter.getInstance().getDevice(devId);
        if (!(device instanceof DoorLock)) {
            return;
        }

        initialized = true;
        doorLock = (DoorLock) device;
        queryingFlag = new AtomicBoolean(false);
        statusListeners = new ArrayList<>(10);

        DeviceCenter.getInstance().addOnRealtimeStateListener((MonitorHost.NamedAttributeListener) this);
        DeviceCenter.getInstance().addOnConnectionChangeListener((MonitorHost.ConnectStateListener) this);
        DeviceCenter.getInstance().addOnDeviceListListener((MonitorHost.AttributeListener) this);
        startAliveTaskIfNeeded();

        // The status is seeded synchronously from the lock's cached status, so getStatus has a
        // value before the query returns.
        realTimeStatus = (DoorLockStatus) doorLock.transformRealTimeStatus(doorLock.getRealTimeStatus());
        queryRealTimeStatus();

        SpLogger.logDebug(TAG, "DoorLockStatusManager init suc");
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void destroy() {
        // Timer.cancel ends the timer thread, which is why aliveTimer is nulled and recreated on
        // the next init.
        initialized = false;

        doorLock = null;
        realTimeStatus = null;
        queryingFlag = null;

        DeviceCenter.getInstance().removeOnRealtimeStateListener((MonitorHost.NamedAttributeListener) this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener((MonitorHost.ConnectStateListener) this);
        DeviceCenter.getInstance().removeOnDeviceListListener((MonitorHost.AttributeListener) this);
        if (statusListeners != null) {
            statusListeners.clear();
            statusListeners = null;
        }
        cancelAliveTask();
        if (aliveTimer != null) {
            aliveTimer.cancel();
        }
        aliveTimer = null;
        SpLogger.logDebug(TAG, "DoorLockStatusManager destroy");
    }

    public DoorLockStatus getStatus() {
        if (doorLock == null) {
            SpLogger.logDebug(TAG, "getStatus DoorLock is null");
            return null;
        }
        return realTimeStatus;
    }

    public void queryRealTimeStatus() {
        // queryingFlag allows only one query in flight and is null after destroy, which blocks
        // queries.
        if (doorLock == null || queryingFlag == null || queryingFlag.get()) {
            SpLogger.logDebug(TAG, "queryStatus err");
            return;
        }

        SpLogger.logDebug(TAG, "queryStatus start");
        queryingFlag.set(true);
        doorLock.queryRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int statusCode, String status) {
                SpLogger.logDebug(TAG, "queryStatus status == " + statusCode);
                // The callback can arrive after destroy, so both fields are checked for null
                // again.
                if (queryingFlag != null) {
                    queryingFlag.set(false);
                }

                // Only code 200 with a non-empty body replaces the status; a failed query keeps
                // the previous value. Listeners are not notified from here.
                if (doorLock != null && statusCode == 200 && !TextUtils.isEmpty(status)) {
                    realTimeStatus = (DoorLockStatus) doorLock.transformRealTimeStatus(status);
                }
            }
        });
    }

    public void addStatusListener(DoorLockListener listener) {
        if(listener != null){
            // A listener is added only when ListUtils.indexOf does not find it, which avoids
            // duplicates.
            int position = ListUtils.indexOf(statusListeners, listener);
            if (position < 0) {
                statusListeners.add(new WeakReference<>(listener));
            }
        }
    }

    public void removeStatusListener(DoorLockListener callback) {
        if (callback != null) {
            int position = ListUtils.indexOf(statusListeners, callback);
            if (position >= 0 && position < statusListeners.size()) {
                statusListeners.remove(position);
            }
        }
    }

    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String type, List<String> nameList) {
        if (monitor == null || monitor.device == null) {
            return;
        }

        DeviceBase d = monitor.device;
        // Events for any other device are ignored.
        if (doorLock == null || doorLock.id == null || !doorLock.id.equals(d.id)) {
            return;
        }
        SpLogger.logDebug(TAG, "onRealTimeState == " + type);
        realTimeStatus = (DoorLockStatus) doorLock.transformRealTimeStatus(type);
        for (WeakReference<DoorLockListener> listenerRef : statusListeners) {
            DoorLockListener listener = listenerRef.get();
            if (listener != null) {
                listener.onStatusChanged(realTimeStatus, nameList);
            }
        }
    }

    @Override
    public void onConnectState(DeviceMonitor monitor, DeviceConnectState state,String ext, Querying.QueryResultType resultType) {
        SpLogger.logDebug(TAG, "onConnectionChanged == " + state);
        if (doorLock == null || !monitor.device.id.equals(doorLock.id)) {
            return;
        }
        startAliveTaskIfNeeded();
        // Example: an only-Bluetooth lock reporting Disconnected is passed on as Sleep. Any state
        // becomes Connected while BLE is connected, because that check runs last.
        if (doorLock.isOnlyBluetooth() && state == DeviceConnectState.Disconnected) {
            state = DeviceConnectState.Sleep;
        }
        if (doorLock.isBLEConnected()) {
            state = DeviceConnectState.Connected;
        }
        for (WeakReference<DoorLockListener> listenerRef : statusListeners) {
            DoorLockListener listener = listenerRef.get();
            if (listener != null) {
                listener.onConnectStateChanged(state);
            }
        }
    }

    @Override
    public void onAttributesChanged(DeviceMonitor monitor, List<String> nameList) {
        if (doorLock == null || !monitor.device.id.equals(doorLock.id)) {
            return;
        }

        // An empty or null name list notifies nobody.
        if (ListUtils.isNotEmpty(nameList)) {
            for (WeakReference<DoorLockListener> listenerRef : statusListeners) {
                DoorLockListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onItemsChanged(nameList);
                }
            }
        }
    }
}
