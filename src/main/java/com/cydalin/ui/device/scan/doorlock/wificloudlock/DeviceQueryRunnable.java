/*
 * Finishes registering a device after its status query. It attaches a remote channel and sets the
 * remote connect state from the query. It then adds the device to DeviceCenter and the frequency
 * cache, notifies CoapManager and reports the device to the presenter as added.
 */
package com.cydalin.ui.device.scan.doorlock.wificloudlock;

import app.ui.FrequencySortCache;
import com.cydalin.spotmau.communication.gpb.bean.status.DeviceStatus;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.RemoteAdapter;

import java.util.List;

class DeviceQueryRunnable implements Runnable {
    final DeviceQueryCallback callback;
    final int code;
    final List devices;

    DeviceQueryRunnable(DeviceQueryCallback callback, int code, List devices) {
        this.callback = callback;
        this.code = code;
        this.devices = devices;
    }

    public void run() {
        RemoteAdapter remoteAdapter = new RemoteAdapter(callback.device);
        callback.device.addChannel(remoteAdapter);
        // A non-200 code, a null list or an empty list gives Disconnected; otherwise only the
        // first entry decides, so code 200 with a disconnected first entry still gives
        // Disconnected.
        if (code != 200 || devices == null || devices.size() <= 0){
            callback.device.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Disconnected);
        }
        else {
            DeviceStatus status = (DeviceStatus) devices.get(0);
            callback.device.setDeviceConnectState(AdapterType.Remote, status.isConnected() ? DeviceConnectState.Connected : DeviceConnectState.Disconnected);
        }
        DeviceCenter.getInstance().addDevice(callback.device);
        FrequencySortCache.getInstance().recordFrequency(callback.device.id);
        CoapManager.getInstance().onDeviceUpdated(callback.device);
        // false makes the presenter treat the device as added and show it on the fragment.
        callback.presenter.operateDevice(callback.device, false, callback.response);
    }
}
