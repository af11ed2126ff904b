/*
 * Heartbeat monitor for one device. query() sends one status request over the first connected
 * channel and hands the result to the host. isAvailable() starts a status subscription on the
 * local or cloud channel, and applyDevices() cancels it using the description saved by that
 * subscription. Each request carries its own callback, which clears the time mark set before the
 * request: clearSentTime() after markSent() for queries, and commandTime set back to -1 for
 * subscriptions.
 */
package com.cydalin.spotmau.coredev.devmgr;

import android.os.SystemClock;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.devmgr.interfaces.HeartbeatMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.devices.DevicesHelper;
import com.cydalin.spotmau.coredev.hal.DeviceBase;

import java.util.Arrays;
import java.util.List;

/**
 * 设备监控
 */
public class StandaloneDeviceMonitor extends HeartbeatMonitor{

    private static final String TAG = "MonitorCt";

    public StandaloneDeviceMonitor(MonitorHost host, DeviceBase device) {
        super(host, device);
    }

    /**
     * Success means code 200 with data. The host gets single-element lists for this device, with
     * true as the last argument only on this local path.
     */
    private void queryLocalStatus() {
        SpLogger.logDebug(TAG, "mc query loc==" + this);
        device.queryLocalRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String data) {
                clearSentTime();

                if (200 == code && data != null) {
                    host.onListQueried(
                            Arrays.asList(device.id),
                            Arrays.asList(data),
                            true);
                } else {
                    host.onQueryFailed(
                            Arrays.asList(device.id),
                            code,
                            true);
                }
            }
        });
    }

    /**
     * Same flow as the local query, over Bluetooth; results are passed with false, as for the
     * cloud.
     */
    private void queryBluetoothStatus() {
        SpLogger.logDebug(TAG, "mc query bluetooth==" + this);
        device.queryBluetoothRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String data) {
                clearSentTime();

                if (200 == code && data != null) {
                    host.onListQueried(
                            Arrays.asList(device.id),
                            Arrays.asList(data),
                            false);
                } else {
                    host.onQueryFailed(
                            Arrays.asList(device.id),
                            code,
                            false);
                }
            }
        });
    }

    /**
     * Used by query() when neither local Wi-Fi nor Bluetooth is connected.
     */
    private void queryCloudStatus() {
        SpLogger.logDebug(TAG, "mc query cloud==" + this);
        device.queryRemoteRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String data) {
                clearSentTime();

                if (200 == code && data != null) {
                    host.onListQueried(
                            Arrays.asList(device.id),
                            Arrays.asList(data),
                            false);
                } else {
                    host.onQueryFailed(
                            Arrays.asList(device.id),
                            code,
                            false);
                }
            }
        });
    }

    private void unsubscribeCloud(String desc) {
        // Cloud unsubscription is sent only if the device has a Remote channel; unsubscribeLocal
        // has no such check.
        if (!device.hasChannel(AdapterType.Remote))
            return;

        SpLogger.logDebug(TAG, "====unsubscribe cloud==" + this);

        device.unsubscribeRemote(desc, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String data) {
                SpLogger.logDebug(TAG, "====unsubscribe loc== " + code + "#" + this);
            }
        });
    }

    private void unsubscribeLocal(String desc) {
        SpLogger.logDebug(TAG, "====unsubscribe loc==" + this);

        device.unsubscribe(desc, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String data) {
                SpLogger.logDebug(TAG, "====unsubscribe loc== " + code + "#" + this);
            }
        });
    }

    @Override
    public void query() {
        // Sends one heartbeat per call over the first connected channel: local Wi-Fi, then
        // Bluetooth, with the cloud as the fallback. markSent() precedes the request, and the
        // request's callback clears it.
        if (!shouldHeartbeat()) {
            return;
        }

        markSent();
        if (device.isLocalConnected()) {
            queryLocalStatus();
        } else if (device.isBLEConnected()) {
            queryBluetoothStatus();
        } else {
            queryCloudStatus();
        }
    }

    @Override
    public boolean isAvailable(AdapterType adapterType) {
        // When heartbeats are off, it returns true without subscribing. The result is true on
        // every path; the work is the subscription started as a side effect.
        if (!shouldHeartbeat()) {
            return true;
        }

        adapterType = resolveAdapter(adapterType);
        // Adapter types other than LocalWifi and Remote, or a channel that is not connected, start
        // nothing.
        switch (adapterType) {
            case LocalWifi:
                if (device.isLocalConnected()) {
                    // Each subscription gets a fresh description from its prefix and
                    // commander.next(). The local one is kept in label and the cloud one in
                    // description, and applyDevices() later unsubscribes with them.
                    label = "loc-" + commander.next();
                    subscribe(label, true);
                }
                break;
            case Remote:
                if (device.isRemoteConnected()) {
                    description = "cl-" + commander.next();
                    subscribe(description, false);
                    return true;
                }
                break;
        }

        return true;
    }

    @Override
    public void applyDevices(List<DeviceBase> devices, AdapterType adapterType) {
        // The devices list is not read; only the resolved adapter type picks which saved
        // description to unsubscribe.
        adapterType = resolveAdapter(adapterType);

        switch (adapterType) {
            case LocalWifi:
                unsubscribeLocal(label);
                break;
            case Remote:
                unsubscribeCloud(description);
                break;
        }
    }


    private void subscribe(final String desc, final boolean local) {
        // A local subscription stops here if DevicesHelper.canConnectLocally rejects the device;
        // cloud subscriptions have no such check.
        if (local && !DevicesHelper.canConnectLocally(device))
            return;

        SpLogger.logDebug(TAG, "====subscribe(loc:" + local + "):" + (local ? label : description) + "-" + this);

        // Uses elapsedRealtime, which does not jump with wall-clock changes, so the start can be
        // compared with later elapsedRealtime readings.
        commandTime.set(SystemClock.elapsedRealtime());

        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String data) {
                // -1 clears the pending-subscription time that is set before the request.
                commandTime.set(-1L);

                // Code 200 sends a status update to the host; any other code is passed on. Both
                // carry this subscription's local flag.
                if (200 == code) {
                    host.onStatusUpdate(Arrays.asList(device.id), local);
                } else {
                    host.onStatusResult(Arrays.asList(device.id), code, local);
                }
            }
        };

        // Both requests use the same numeric arguments, this app's CoAP port and the local IP
        // address. They differ only in the method called and the final byte, 1 for local and 2 for
        // cloud.
        if (local) {
            device.subscribe(desc,
                    (short) 300,
                    CoapManager.getInstance().getPort(),
                    NetworkUtils.getLocalIpAddress(),
                    (byte) 1,
                    callback);
        } else {
            device.subcribeRemote(desc,
                    (short) 300,
                    CoapManager.getInstance().getPort(),
                    NetworkUtils.getLocalIpAddress(),
                    (byte) 2,
                    callback);
        }
    }

}
