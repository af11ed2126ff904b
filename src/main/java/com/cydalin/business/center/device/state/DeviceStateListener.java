package com.cydalin.business.center.device.state;

import java.util.List;

/**
 * Gets each real-time status of a device, with the names of the top-level status fields whose
 * values differ from the previous status of that device (all fields on the first status).
 */
public interface DeviceStateListener {

    void onRealTimeStateUpdated(DeviceStateInfo info, String status, List<String> changedKeys);
}
