/*
 * Static lookups over lists of device monitors: by id through getId(), a list of those ids, and a
 * key built from getDeviceId().
 */
package com.cydalin.spotmau.coredev.devmgr;

import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {

    public static DeviceMonitor findSameDevice(List<DeviceMonitor> devices, DeviceMonitor device) {
        if (device == null)
            return null;

        return findDeviceById(devices, device.getId());
    }

    /**
     * Linear scan that returns the first match's index. A null id or list gives -1, and an element
     * with a null id never matches.
     */
    public static int indexOfDevice(List<? extends DeviceMonitor> devices, String deviceId) {
        if ((deviceId == null) || (devices == null))
            return -1;

        for (int i = 0; i < devices.size(); i++) {
            String mid = devices.get(i).getId();
            if (deviceId.equals(mid)) {
                return i;
            }
        }

        return -1;
    }

    public static DeviceMonitor findDeviceById(List<? extends DeviceMonitor> devices, String deviceId) {
        int idx = indexOfDevice(devices, deviceId);
        if (idx < 0)
            return null;

        return devices.get(idx);
    }

    /**
     * A null list gives a new empty list.
     */
    public static List<String> getDeviceIds(List<DeviceMonitor> devices) {
        if (devices == null)
            return new ArrayList<>(0);

        List<String> ids = new ArrayList<>(devices.size());
        for (DeviceMonitor device : devices) {
            ids.add(device.getId());
        }

        return ids;
    }

    /**
     * Joins the getDeviceId() values inside parentheses with no separator: ids a and b give (ab),
     * and an empty list gives (). A null list throws NullPointerException.
     */
    public static String buildDeviceKey(List<DeviceMonitor> devices) {
        StringBuilder str = new StringBuilder("(");
        for (DeviceMonitor device : devices) {
            str.append(device.getDeviceId());
        }

        str.append(')');

        return str.toString();
    }

}
