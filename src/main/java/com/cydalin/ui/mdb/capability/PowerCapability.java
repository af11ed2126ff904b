/*
 * Forwards two device queries: the power value, read synchronously, and the serial number,
 * delivered through the given callback.
 */
package com.cydalin.ui.mdb.capability;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;

public class PowerCapability extends BaseCapability {

    public PowerCapability(MdbIpcDevice device) {
        super(device);
    }

    public String getPowerValue() {
        return device.getPowerValue();
    }

    public void querySerialNumber(ResultCallback<String> callback) {
        device.reqDeviceSn(callback);
    }
}
