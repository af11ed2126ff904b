/*
 * Supplies device-layer objects. The main-thread Handler and the cloud API are created on first
 * request and kept in static fields. The pairing session, device finder and device list loader are
 * new instances on every call.
 */
package com.cydalin.spotmau.coredev.command2;

import android.os.Handler;
import android.os.Looper;

import com.cydalin.spotmau.coredev.api.IDeviceFind;
import com.cydalin.spotmau.coredev.api.PairingSession;
import com.cydalin.spotmau.coredev.devmgr.DeviceApHelper;
import com.cydalin.spotmau.coredev.devmgr.DeviceFinder;
import com.cydalin.spotmau.coredev.provider.api.CloudApi;
import com.cydalin.spotmau.coredev.provider.api.DeviceListLoader;
import com.cydalin.spotmau.coredev.devicehttp.DeviceHttpService;
import com.cydalin.spotmau.coredev.devicehttp.DeviceListService;

/**
 * 提供各种实体类对象创建
 */
public class CoreFactory {

    private static Handler mainHandler;

    private static DeviceHttpService cloudApi;

    public static PairingSession createDeviceRepository() {
        return new DeviceApHelper();
    }

    public static CloudApi getCloudApi() {
        // Created on first call; later calls return the same DeviceHttpService.
        if (cloudApi == null) {
            cloudApi = new DeviceHttpService();
        }

        return cloudApi;
    }

    public static IDeviceFind createDeviceFinder() {
    	return new DeviceFinder();
    }

    /**
     * Bound to the main looper, so anything posted through it runs on the main thread.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    public static DeviceListLoader createDeviceListLoader() {
        return new DeviceListService();
    }
}
