/*
 * Static helpers for device lists and channel checks: collecting ids, finding a device by id,
 * deciding whether a device's local Wi-Fi channel can be used, and grouping or resolving devices
 * by their center box. The local-channel checks share one pattern: read the device's local
 * channel, require it to be connected, then add a CoAP key check, a gateway comparison against the
 * phone's current gateway, or both. findDevice builds on indexOfDevice, and findCenterById looks
 * the device up in DeviceCenter before handing it to resolveCenter.
 */
package com.cydalin.spotmau.coredev.hal.devices;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.LocalWifiAdapter;
import com.cydalin.spotmau.main.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicesHelper {
    /**
     * Null entries are skipped, so the result can be shorter than the input; null or empty input
     * gives a new empty list.
     */
    public static List<String> getDeviceIds(List<DeviceBase> devices) {
        if (devices == null || devices.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<String> ids = new ArrayList<>(devices.size());
        for (DeviceBase dev : devices) {
            if (dev != null) {
                ids.add(dev.id);
            }
        }

        return ids;
    }


/*
     * 判断本地通道是否可用
     */

    public static boolean isLocallyReachable(DeviceBase dev) {
        // True only when the channel exists, is connected and its gateway matches the current one;
        // unlike canConnectLocally, neither the CoAP key nor the forbidden flag is checked here.
        LocalWifiAdapter adapterV4 = dev.getLocalChannel();
        if (adapterV4 == null) {
            return false;
        }
        if (!adapterV4.isConnected()) {
            return false;
        }
        return isInCurrentNetwork(adapterV4);
    }
/*
     * 判断本地通道是否可用
     */

    public static boolean isLocalAvailable(DeviceBase dev, boolean forceLocal) {
        // With forceLocal false the answer is always false, whatever the channel state; no gateway
        // comparison is made on this path.
        if (!forceLocal) {
            return false;
        }
        LocalWifiAdapter adapterV4 = dev.getLocalChannel();
        if (adapterV4 == null) {
            return false;
        }
        if (!adapterV4.isConnected()) {
            return false;
        }
        if (!CoapManager.getInstance().hasValidKey(dev.id)) {
            return false;
        }
        return true;
    }
    
/*
     * 判断本地通道是否可用
     */


    public static boolean canConnectLocally(DeviceBase dev) {
        LocalWifiAdapter adapterV4 = dev.getLocalChannel();
        // The strictest of the local checks: the forbidden flag, the connection, a valid CoAP key
        // for the device id and the gateway match must all pass.
        if (adapterV4 == null || dev.isLocalForbidden()) {
            return false;
        }
        if (!adapterV4.isConnected()) {
            return false;
        }
        if (!CoapManager.getInstance().hasValidKey(dev.id)) {
            return false;
        }
        return isInCurrentNetwork(adapterV4);
    }

    public static int indexOfDevice(List<? extends DeviceBase> devType1, String devType2) {
        if (devType2 == null || devType1 == null) {
            return -1;
        }
        // Returns the first match, so with duplicate ids later entries are never found; -1 when
        // there is no match or either argument is null.
        for (int i = 0; i < devType1.size(); i++) {
            if (devType2.equals(devType1.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

/*
     * 判断设备是否在当前网络
     */

    public static boolean isInCurrentNetwork(LocalWifiAdapter adapterV4) {
        if (adapterV4 == null) {
            return false;
        }
        // Compares by string equality with the gateway the adapter recorded; if the current
        // gateway cannot be read (null), the device counts as outside this network.
        String currentGateway = NetworkUtils.getGateway(App.getInstance().getApplication());
        return currentGateway != null && currentGateway.equals(adapterV4.gateway);
    }

    public static DeviceBase findDevice(List<? extends DeviceBase> devs, String id) {

        int pos = indexOfDevice(devs, id);
        if (pos < 0) {
            return null;
        }
        return devs.get(pos);
    }

    public static Map<DeviceBase, List<DeviceBase>> groupByCenter(List<DeviceBase> devs) {
        if (devs == null) {
            return new HashMap<>();
        }
        // Keys are center devices, standalone devices and orphaned sub-devices; each center maps
        // to its sub-devices, the others to an empty list.
        Map<DeviceBase, List<DeviceBase>> families = new HashMap<>(10);
        for (DeviceBase dev : devs) {
            if (dev.isCenterDevice()) {
                // A center may already be a key because one of its sub-devices came first, so its
                // existing list is kept rather than replaced.
                List<DeviceBase> familly = families.get(dev);
                if (familly == null) {
                    familly = new ArrayList<>();
                    families.put(dev, familly);
                }
            } else if (dev.isStandalone()) {
                families.put(dev, new ArrayList<>(0));
            } else {
                DeviceBase center = dev.getCenterBox();
                if (center == null) {
                    SpLogger.logWarn("DevicesHelper", "should not have seen this!");
                    // A sub-device without a center is kept as its own key with no members, so it
                    // still appears in the result.
                    families.put(dev, new ArrayList<>(0));
                    continue;
                }
                List<DeviceBase> familly = families.get(center);
                if (familly == null) {
                    familly = new ArrayList<>();
                    families.put(center, familly);
                }
                familly.add(dev);
            }
        }

        return families;
    }

    public static DeviceBase resolveCenter(DeviceBase dev) {
        if (dev == null) {
            return null;
        }
        // Standalone devices are their own center; for others the result is getCenterBox(), which
        // may be null after the warning.
        if (dev.isStandalone()) {
            return dev;
        }
        DeviceBase center = dev.getCenterBox();
        if (center == null) {
            SpLogger.logWarn("DevicesHelper", "should not seen the sub dev#" + dev.id + " without centerDevice");
        }
        return center;
    }

    //根据设备id 获取集控设备 如果是独立设备直接返回
    public static DeviceBase findCenterById(String source_id) {
        // If getDevice returns null, resolveCenter returns null too.
        DeviceBase device = DeviceCenter.getInstance().getDevice(source_id);
        return resolveCenter(device);
    }
}
