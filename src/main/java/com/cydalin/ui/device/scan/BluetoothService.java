/*
 * Background service that keeps one Bluetooth door lock reachable. It picks the first Bluetooth
 * door lock with a serial number from DeviceCenter and asks BluetoothManager to scan for that
 * serial. A scan is tried when the service is started, when the device list changes other than by
 * an add, when the adapter turns on, and one second after a disconnect while Bluetooth is still
 * enabled. Retries travel as message 0 on a main-looper handler, so onValidated and onDestroy can
 * cancel them. After the first successful validation since creation, a family head gets a position
 * request for the lock's id.
 */
package com.cydalin.ui.device.scan;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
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
import com.cydalin.spotmau.util.ServiceUtils;
import com.cydalin.ui.device.scan.doorlock.AddBlueLockActivity;

import java.util.List;

/**
 * Description : 蓝牙服务
 */
@Deprecated
public class BluetoothService extends Service implements IDeviceSourceOperation.ListChangeListener,
        BluetoothManager.ConnectionListener {
    /**
     * The lock found by the latest findBluetoothLock call. It is null when no lock qualifies, and
     * then connectLock does nothing.
     */
    private DoorLock doorLock;
    /**
     * Set in onCreate and cleared on the first onValidated, so the position request in onValidated
     * happens at most once per service instance.
     */
    private boolean awaitingValidation;
    /**
     * Main-looper handler where message 0 means retry connectLock, so delayed retries and posted
     * work run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                connectLock();
            }
        }
    };

    /**
     * Reacts only to ACTION_STATE_CHANGED, and every adapter state except STATE_ON is just logged.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SpLogger.logDebug("BluetoothService", "BluetoothService onReceive---------");

            String action = intent.getAction();
            switch(action){
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    // The default 0 matches none of the four cases, so an intent without the extra
                    // is ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch(state){
                        case BluetoothAdapter.STATE_OFF:
                            SpLogger.logDebug("BluetoothService", "BluetoothService onReceive---------STATE_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            SpLogger.logDebug("BluetoothService", "BluetoothService onReceive---------STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            SpLogger.logDebug("BluetoothService", "BluetoothService onReceive---------STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:{
                            SpLogger.logDebug("BluetoothService", "BluetoothService onReceive---------STATE_ON");

                            //当前Activity是“添加智能门锁”时不自动连接
                            Activity act = ActivityTracker.getInstance().getResumedActivity();
                            if (act instanceof AddBlueLockActivity) {
                                return;
                            }
                            // Covers the adapter coming back on, since connectLock skips the scan
                            // while Bluetooth is disabled.
                            connectLock();

                        }
                            break;
                    }
                }
                break;
            }
        }
    };

    /**
     * The filter holds one action, matching the single case the receiver handles.
     */
    private IntentFilter createStateFilter() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); //监听蓝牙开关
        return intent;
    }

    @Override
    public void onScanStatusChanged(boolean status) {
        SpLogger.logDebug("BluetoothService", "BluetoothService onGPSChange: " + status);
    }

    @Override
    public void onScanFailed(boolean fail) {
        SpLogger.logDebug("BluetoothService", "BluetoothService onScanFail: ");
    }

    @Override
    public void onDisconnected() {
        SpLogger.logDebug("BluetoothService", "BluetoothService onDisconnect: ");
        // Retries only while the adapter is on; when it is off, the STATE_ON broadcast starts the
        // next attempt instead. A disconnect at t=0 schedules connectLock at t=1000 ms, and a
        // validation before then cancels it.
        if (BluetoothManager.getInstance().isBluetoothEnabled()){
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onConnected() {
        SpLogger.logDebug("BluetoothService", "BluetoothService onConnected: ");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SpLogger.logDebug("BluetoothService", "BluetoothService onCreate: ");

        // Arms the one-time position request that runs after validation.
        awaitingValidation = true;

        DeviceCenter.getInstance().addListChangeListener(this);
        BluetoothManager.getInstance().addListener(this);

        // Unregistered in onDestroy; the register and unregister calls must stay paired, or
        // unregisterReceiver throws.
        registerReceiver(bluetoothStateReceiver, this.createStateFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpLogger.logDebug("BluetoothService", "BluetoothService onDestroy: ");

        BluetoothManager.getInstance().removeListener(this);
        DeviceCenter.getInstance().removeListChangeListener(this);
        // Drops any queued reconnect, so connectLock is not called after the service is destroyed.
        handler.removeMessages(0);

        unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SpLogger.logDebug("BluetoothService", "BluetoothService onStartCommand: ");

        // Promotes the service on every start command, before the first scan attempt.
        ServiceUtils.promoteToForeground(this);
        connectLock();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Searches the whole device list on each call, so a removed lock clears doorLock. The first
     * match in list order wins: for [camera, Wi-Fi lock, Bluetooth lock without devSn, Bluetooth
     * lock B], B is chosen.
     */
    private void findBluetoothLock(){
        // Reset first, so that finding no qualifying lock leaves null rather than the previous
        // lock.
        doorLock = null;

        List<DeviceBase> deviceList = DeviceCenter.getInstance().getAllDevices();
        SpLogger.logDebug("BluetoothService", "BluetoothService initData: deviceList=" + deviceList);

        if (deviceList == null){
            return;
        }
        for(DeviceBase target: deviceList){
            if (target == null )
                continue;

            if (!(target instanceof DoorLock))
                continue;

            DoorLock lock = (DoorLock) target;
            if (!lock.isBluetoothLock())
                continue;
            if (TextUtils.isEmpty(lock.devSn))
                continue;

            doorLock = lock;
            return;
        }
    }

    @Override
    public void onValidateFailed() {
        SpLogger.logDebug("BluetoothService", "BluetoothService onValidateFailed: ");
    }

    @Override
    public void onValidated() {
        SpLogger.logDebug("BluetoothService", "BluetoothService onValidateSuccess: ");

        // A validation cancels any pending reconnect.
        handler.removeMessages(0);
        if (awaitingValidation){
            awaitingValidation = false;

            // A non-head user, or a missing lock, still uses up the one-time flag without sending
            // a request.
            if (FamilyStorage.isFamilyHead() && doorLock != null){
                bindDevice(doorLock.id);
            }
        }
    }

    private void connectLock() {
        //发现门锁
        findBluetoothLock();

        // Skips when there is no lock, Bluetooth is off or a scan is already running, so repeated
        // triggers do not stack scans.
        if (doorLock == null || !BluetoothManager.getInstance().isBluetoothEnabled() || BluetoothManager.getInstance().isScanning()){
            return;
        }
        SpLogger.logDebug("BluetoothService", "connectBLE: devSn=" + doorLock.devSn);

        //开始扫描
        BluetoothManager.getInstance().scanBySn(doorLock.devSn);
    }

    @Override
    public void onListChanged(List<DeviceBase> aDevices, List<DeviceBase> affectedDevs, IDeviceSourceOperation.ListChangeType changeType) {
        SpLogger.logDebug("BluetoothService", "onDeviceListChanged: aDevices=" + aDevices + ", affectedDevs=" + affectedDevs + ", changeType=" + changeType.name());

        // Compared by enum constant name: every change type except Add triggers a fresh lock
        // search and scan.
        if (!changeType.name().equals("Add")) {
            connectLock();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can only start this service, not bind to it.
        return null;
    }

    /**
     * Receives doorLock.id from onValidated and posts the position request to the main-looper
     * handler.
     */
    private void bindDevice(final String sn){
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocatingHelper.getInstance().requestPosition(App.getInstance().getApplication(), sn);
            }
        });
    }
}
