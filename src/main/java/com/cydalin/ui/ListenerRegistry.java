package com.cydalin.ui;

import app.component.AppServices;

import com.cydalin.business.factory.ServiceFactory;
import com.cydalin.business.device.listener.DeviceEventListener;
import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeStatusListener;
import com.cydalin.spotmau.coredev.firmware.DevUpgradeManager;

public class ListenerRegistry {

    public void addDeviceListener(MonitorHost.NamedAttributeListener listener) {
        DeviceCenter.getInstance().addOnRealtimeStateListener(listener);
    }

    public void removeDeviceListener(MonitorHost.NamedAttributeListener listener) {
        DeviceCenter.getInstance().removeOnRealtimeStateListener(listener);
    }

    public void addConnectStateListener(MonitorHost.ConnectStateListener listener) {
        DeviceCenter.getInstance().addOnConnectionChangeListener(listener);
    }

    public void removeConnectStateListener(MonitorHost.ConnectStateListener listener) {
        DeviceCenter.getInstance().removeOnConnectionChangeListener(listener);
    }

    public void addBusinessListener(DeviceEventListener listener) {
        ServiceFactory.Companion.getInstance().addListener(listener);
    }

    public void removeBusinessListener(DeviceEventListener listener) {
        ServiceFactory.Companion.getInstance().removeListener(listener);
    }

    public void addMessageEventListener(MessageEventListener listener) {
        AppServices.getMessageManager().registerListener(listener);
    }

    public void removeMessageEventListener(MessageEventListener listener) {
        AppServices.getMessageManager().unregisterListener(listener);
    }


    public void addEventListener(UpgradeStatusListener listener) {
        DevUpgradeManager.getInstance().registerStatusListener(listener);
    }

    public void removeEventListener(UpgradeStatusListener listener) {
        DevUpgradeManager.getInstance().unregisterStatusListener(listener);
    }

    public void addDeviceStateListener(MonitorHost.AttributeListener listener) {
        DeviceCenter.getInstance().addOnDeviceListListener(listener);
    }

    public void removeDeviceStateListener(MonitorHost.AttributeListener listener) {
        DeviceCenter.getInstance().removeOnDeviceListListener(listener);
    }

    public void addDeviceAddedListener(IDeviceSourceOperation.DeviceAddedListener listener) {
        DeviceCenter.getInstance().addOnDeviceEventListener(listener);
    }

    public void removeDeviceAddedListener(IDeviceSourceOperation.DeviceAddedListener listener) {
        DeviceCenter.getInstance().removeOnDeviceEventListener(listener);
    }
}
