/*
 * Handles one reply of a device-list refresh on the main thread. A failed reply is fetched again
 * once, and a second failure reports its code with a null list. A successful reply copies each
 * returned device's remote state onto the matching device in the original list, then reports that
 * original list.
 */
package com.cydalin.business.family.helper;

import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.exception.HttpStatusChecker;

import java.util.Iterator;
import java.util.List;

class RetryRunnable implements Runnable {
    final RetryCallback owner;
    final int resultCode;
    final List devices;

    RetryRunnable(RetryCallback owner, int resultCode, List devices) {
        this.owner = owner;
        this.resultCode = resultCode;
        this.devices = devices;
    }

    @Override
    public void run() {
        if (!HttpStatusChecker.isSuccess(this.resultCode)) {
            RetryCallback retryCallback = this.owner;
            // With retryCount 0 a second fetch runs with count 1, and a failure at count 1 stops
            // retrying, so one refresh makes at most two requests.
            if (retryCallback.retryCount < 1) {
                FamilyDevicesHelper.fetchDevices(this.owner.devices, retryCallback.retryCount + 1, this.owner.callback);
            } else if (retryCallback.callback != null) {
                this.owner.callback.onResultCallback(this.resultCode, null);
            }

        } else {
            List<DeviceBase> devsFromNet = this.devices;
            Iterator iterator = devsFromNet.iterator();

            // Reply devices whose id is not found in the original list are skipped by the inner
            // loop, and the callback fires once, only after the iterator is exhausted.
            while (true) {
                DeviceBase devFromNet;
                int index;
                do {
                    if (!iterator.hasNext()) {
                        if (this.owner.callback != null) {
                            this.owner.callback.onResultCallback(this.resultCode, this.owner.devices);
                        }
                        return;
                    }

                    devFromNet = (DeviceBase) iterator.next();
                    index = DevicesHelper.indexOfDevice(this.owner.devices, devFromNet.id);
                } while (index < 0);

                DeviceConnectState cs = devFromNet.getDeviceConnectState(AdapterType.Remote);
                DeviceBase dev = (DeviceBase) this.owner.devices.get(index);
                // Bluetooth-only locks are marked Sleep whatever the reply says. Any other state
                // except Disconnected goes through updateConnectState, which may set cameras to
                // Connected later and asynchronously.
                if (dev instanceof DoorLock && ((DoorLock) dev).isOnlyBluetooth()) {
                    dev.setDeviceConnectState(AdapterType.Remote, DeviceConnectState.Sleep);
                } else if (!cs.equals(DeviceConnectState.Disconnected)) {
                    FamilyDevicesHelper.updateConnectState(dev, cs);
                } else {
                    dev.setDeviceConnectState(AdapterType.Remote, cs);
                }
            }
        }
    }
}
