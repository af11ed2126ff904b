package com.cydalin.ui.device.adapter;

import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.ui.device.manage.DeviceDialogs;

/**
 * Shared state checks for device list rows.
 */
public class DeviceAdapterUtils {

    /**
     * A device counts as offline when it has neither a local nor a remote connection, or when it
     * is null.
     */
    public static boolean isOffline(DeviceBase device) {
        return device == null || (!device.isLocalConnected() && !device.isRemoteConnected());
    }

    public static boolean isDeviceOffline(DeviceBase device) {
        return isOffline(device);
    }

    /**
     * The device name, else its product name, else "".
     */
    public static String getDeviceName(DeviceBase device) {
        return DeviceDialogs.getDeviceName(device);
    }
}
