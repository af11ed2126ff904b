package com.cydalin.ui.device.adapter;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.R;

/**
 * State helpers for screens that work on core Device objects.
 */
public class DeviceAdapterUtil {

    /**
     * Offline means no local and no remote connection; a null device is offline.
     */
    public static boolean isOffline(Device device) {
        return device == null || (!device.isLocalConnected() && !device.isRemoteConnected());
    }

    /**
     * The extra data the device keeps for the cloud, or null for an unknown device.
     */
    public static String getDeviceExtra(String deviceId) {
        Device device = deviceId == null ? null : DeviceCenter.getInstance().getDeviceById(deviceId);
        return device == null ? null : device.getExtraData();
    }

    /**
     * Name shown for devices that belong to no zone.
     */
    public static String getDefaultZoneName() {
        return ResourceUtils.getString(R.string.device_default_zone_name);
    }
}
