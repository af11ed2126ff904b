/*
 * Static factory for device services. The list manager, messaging, find and getDeviceCloudService
 * getters build a new object on every call. getDeviceCloudBusiness lazily creates one cloud
 * service and returns it each time. getDeviceMainHandler lazily creates one Handler bound to the
 * main looper and returns it each time.
 */
package com.cydalin.business.device;

import android.os.Handler;
import android.os.Looper;

import com.cydalin.business.device.impl.DeviceCloudService;
import com.cydalin.business.device.impl.DeviceFind;
import com.cydalin.business.device.impl.DeviceListManager;
import com.cydalin.business.device.impl.DeviceMessaging;
import com.cydalin.business.device.interfaces.IDeviceCloudService;
import com.cydalin.business.device.interfaces.IDeviceFind;
import com.cydalin.business.device.interfaces.IDeviceListManager;
import com.cydalin.business.device.interfaces.IDeviceMessaging;

public class DeviceFactory {

    private static Handler sHandlerMain = null;

    public static IDeviceListManager getDeviceListManager(){
        return new DeviceListManager();
    }

    public static IDeviceMessaging getDeviceControl(){
        return new DeviceMessaging();
    }

    private static DeviceCloudService sDeviceCloudBiz;

    /**
     * Unlike getDeviceCloudService, this keeps the first instance it creates and returns that same
     * object on every later call.
     */
    public static IDeviceCloudService getDeviceCloudBusiness(){
        if(sDeviceCloudBiz == null){
            sDeviceCloudBiz = new DeviceCloudService();
        }
        return sDeviceCloudBiz;
    }

    public static IDeviceFind getDeviceFind(){
        return new DeviceFind();
    }

    public static IDeviceCloudService getDeviceCloudService() {
        return new DeviceCloudService();
    }

    /**
     * Work posted to this handler runs on the main thread, whichever thread the caller is on.
     */
    public static Handler getDeviceMainHandler(){
        if(sHandlerMain == null){
            sHandlerMain = new Handler(Looper.getMainLooper());
        }
        return sHandlerMain;
    }
}
