/*
 * Base activity for screens that work on one smart door device. It registers itself with the
 * DeviceCenter singleton for connection-state and realtime-attribute callbacks in onCreate and
 * removes itself in onDestroy. isReady resolves the device from the "deviceId" intent extra.
 * Callbacks for other devices are dropped, and matching ones go to the subclass's
 * onDeviceStateChanged or onRealTimeStatusUpdated. The active flag, raised in onStart and cleared
 * in onStop, gates only the connection-state path.
 */
package com.cydalin.ui.smartDoor.activity;

import android.os.Bundle;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.callback.ViewCallback;

import java.util.List;
import java.util.TimerTask;

public abstract class DeviceBaseActivity extends BaseActivity implements MonitorHost.ConnectStateListener, MonitorHost.NamedAttributeListener {
    private static final String TAG = DeviceBaseActivity.class.getSimpleName();

    /** 设备实例对象 **/
    protected SmartDoorDevice device;
    /**
     * Cancelled and cleared by cancelRefreshTask, so a second cancel finds null and does nothing.
     */
    private RefreshTask refreshTask;
    protected ViewCallback uiCallback;
    /**
     * Starts true, is set in onStart and cleared in onStop; only onConnectState reads it, so
     * connection changes received while stopped are dropped.
     */
    protected boolean active = true;

    public SmartDoorDevice getDevice() {
        return device;
    }

    public void setUiCallback(ViewCallback callback) {
        uiCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unregisterListeners in onDestroy; until then DeviceCenter holds this activity
        // as a listener for both callback kinds.
        registerListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListeners();
        if (device != null) {
            cancelRefreshTask();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
        // The device check means no cancel happens when isReady never resolved a device.
        if (device != null) {
            cancelRefreshTask();
        }
    }

    @Override
    protected boolean isReady() {
        // Lookup happens only once the base class reports ready; an id that is missing, unknown or
        // not a SmartDoorDevice shows the invalid-device message and returns false without
        // assigning device.
        if (super.isReady()) {
            String deviceId = this.getIntent().getStringExtra("deviceId");
            DeviceBase deviceBase = DeviceCenter.getInstance().getDevice(deviceId);
            if (deviceBase instanceof SmartDoorDevice) {
                device = (SmartDoorDevice) deviceBase;
                return true;
            }
            showMessage(ResourceUtils.getString(R.string.global_invalid_device));
        }

        return false;
    }

    private void registerListeners() {
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
    }

    private void unregisterListeners() {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
    }

    protected void cancelRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
        }
    }

    @Override
    public void onConnectState(DeviceMonitor obj, DeviceConnectState state, String createdAt, Querying.QueryResultType cmd) {
        // Until isReady has set device, every connection event is ignored; after that only events
        // whose monitor's device id equals ours are forwarded.
        if (active && device != null && obj.device.id.equals(device.id)) {
            SpLogger.logDebug(TAG, "onConnectionChanged：" + state);
            onDeviceStateChanged(state);
        }
    }

    /**
     * Called only while the activity is started and only for this activity's device.
     */
    public abstract void onDeviceStateChanged(DeviceConnectState state);

    @Override
    public void onNamedAttributes(DeviceMonitor obj, String updatedAt, List<String> namedAttrs) {
        // Every reference on both sides is null-checked before the ids are compared; unlike
        // onConnectState, this path does not check active, so updates arrive even while stopped.
        if (obj != null && obj.device != null && device != null && device.id != null && device.id.equals(obj.device.id)) {
            SpLogger.logDebug(TAG, "onRealTimeStateUpdated:" + updatedAt);
            // The cast requires transformRealTimeStatus to return a LockStatus for this device
            // type; any other type throws ClassCastException here.
            onRealTimeStatusUpdated((LockStatus) device.transformRealTimeStatus(updatedAt));
        }
    }

    public abstract void onRealTimeStatusUpdated(LockStatus status);
}
