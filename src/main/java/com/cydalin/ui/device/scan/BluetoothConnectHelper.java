/*
 * Process-wide helper that keeps a Bluetooth door lock connected. It finds the first Bluetooth
 * lock with a serial in the device list and asks BluetoothManager to scan for it by serial. Scans
 * start from start, from Bluetooth turning on, from device-list changes other than Add, and from a
 * main-thread retry one second after a disconnect. After the first successful validation following
 * init, a family head's lock gets a position request. init registers the listeners and receiver
 * and release removes them, so the two are meant to be called in pairs.
 */
package com.cydalin.ui.device.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cydalin.business.location.LocatingHelper;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.App;
import com.cydalin.ui.device.scan.doorlock.AddBlueLockActivity;

import java.util.List;

public class BluetoothConnectHelper implements IDeviceSourceOperation.ListChangeListener, BluetoothManager.ConnectionListener {

    /**
     * Message 0 is the delayed reconnect that onDisconnected posts and that onValidated and
     * release clear; it is handled on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    connectBluetoothLock();
                    break;
            }
        }
    };
    /**
     * True from init until the first onValidated, so the position request happens once per init.
     */
    private boolean pendingConnect;
    /**
     * Looked up again on each connect attempt; null when the device list has no Bluetooth lock.
     */
    private DoorLock bluetoothLock;
    private Context appContext;

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and class
     * initialisation makes that thread-safe.
     */
    private static class Holder {
        private static BluetoothConnectHelper instance = new BluetoothConnectHelper();
    }

    private BluetoothConnectHelper() {
    }

    public static BluetoothConnectHelper getInstance() {
        return Holder.instance;
    }

    public void init(Context context) {
        // The application context is kept so that the receiver registration does not hold an
        // activity.
        appContext = context.getApplicationContext();
        SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onCreate: ");
        pendingConnect = true;
        DeviceCenter.getInstance().addOnDeviceListListener(this);
        BluetoothManager.getInstance().addListener(this);
        appContext.registerReceiver(stateReceiver, buildStateFilter());
    }

    private void connectBluetoothLock() {
        // 查找蓝牙门锁
        findBluetoothLock();
        // Skipped while a scan is running, so overlapping triggers (state change, list change,
        // retry) do not start another scan.
        if (bluetoothLock != null && BluetoothManager.getInstance().isBluetoothEnabled() && !BluetoothManager.getInstance().isScanning()) {
            SpLogger.logDebug("BluetoothConnectHelper", "connectBLE: devSn=" + bluetoothLock.devSn);
            BluetoothManager.getInstance().scanBySn(bluetoothLock.devSn);
        }
    }

    private void findBluetoothLock() {
        // Cleared first so a lock that has left the device list is not reused.
        bluetoothLock = null;
        // 从所有设备中查找蓝牙门锁
        List<DeviceBase> deviceList = DeviceCenter.getInstance().getAllDevices();
        SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService initData: deviceList=" + deviceList);
        if (deviceList == null) {
            return;
        }
        for (DeviceBase deviceBase : deviceList) {
            // The first match wins: a DoorLock that reports itself as a Bluetooth lock and has a
            // non-empty devSn.
            if (deviceBase != null && (deviceBase instanceof DoorLock)) {
                DoorLock door = (DoorLock) deviceBase;
                if (door.isBluetoothLock() && !TextUtils.isEmpty(door.devSn)) {
                    bluetoothLock = door;
                    break;
                }
            }
        }
    }

    private IntentFilter buildStateFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }


    public void start() {
        SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onStartCommand: ");
        connectBluetoothLock();
    }

    private class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onReceive---------");
            final String action = intent.getAction();

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra yields 0, which matches none of the cases below.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onReceive---------STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onReceive---------STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onReceive---------STATE_ON");
                            // No reconnect is attempted while the add-Bluetooth-lock screen is in
                            // front.
                            if (ActivityTracker.getInstance().getResumedActivity() instanceof AddBlueLockActivity) {
                                return;
                            }
                            connectBluetoothLock();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onReceive---------STATE_TURNING_ON");
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Created with the instance; init registers it with the application context.
     */
    private BroadcastReceiver stateReceiver = new StateReceiver();

    @Override
    public void onDisconnected() {
        SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onDisconnect: ");
        // 蓝牙仍开启时，延迟1秒后重新连接
        if (BluetoothManager.getInstance().isBluetoothEnabled()) {
            // Message 0 is sent here; onValidated cancels it if the link is validated before it
            // fires.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onConnected() {
        SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onConnected: ");
    }

    @Override
    public void onValidateFailed() {
        SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onValidateFailed: ");
    }

    @Override
    public void onValidated() {
        SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onValidateSuccess: ");
        // Drops any queued reconnect, since the lock is validated.
        handler.removeMessages(0);
        if (pendingConnect) {
            pendingConnect = false;
            // 对蓝牙门锁进行定位
            if (FamilyStorage.isFamilyHead() && bluetoothLock != null) {
                // Only a family head requests the lock's position, and the lock's id is what gets
                // passed.
                connectDevice(bluetoothLock.id);
            }
        }
    }

    @Override
    public void onScanStatusChanged(boolean enable) {
        SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onGPSChange: " + enable);
    }

    @Override
    public void onScanFailed(boolean isConnectSuccess) {
        SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onScanFail: ");
    }

    public void release() {
        SpLogger.logDebug("BluetoothConnectHelper", "BluetoothService onDestroy: ");
        // Removes a queued reconnect so it cannot fire after release.
        handler.removeMessages(0);
        // 蓝牙
        BluetoothManager.getInstance().removeListener(this);
        // 设备列表变化
        DeviceCenter.getInstance().removeOnDeviceListListener(this);
        // 蓝牙开启状态
        if (appContext != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, as on a second release; the error is only logged.
                appContext.unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                SpLogger.logError("BluetoothConnectHelper", "release:" + e.toString());
            }
        }
    }

    @Override
    public void onListChanged(List<DeviceBase> aDevices, List<DeviceBase> affectedDevs, IDeviceSourceOperation.ListChangeType changeType) {
        SpLogger.logDebug("BluetoothConnectHelper", "onDeviceListChanged: aDevices=" + aDevices + ", affectedDevs=" + affectedDevs + ", changeType=" + changeType.name());
        // 删除或者更新完成,则可以进行蓝牙连接
        if (!changeType.name().equals("Add")) {
            // Matching is by enum name, so any change type other than Add triggers a connect
            // attempt.
            connectBluetoothLock();
        }
    }

    private void connectDevice(final String deviceSn) {

        // Posted to the main-thread handler, so the request runs on the main thread whichever
        // thread calls this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocatingHelper.getInstance().requestPosition(App.getInstance().getApplication(), deviceSn);
            }
        });
    }
}
