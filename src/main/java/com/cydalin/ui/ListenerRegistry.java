/*
 * Thin facade that registers and unregisters UI callbacks with four singletons: the device center
 * (realtime attribute, connection, device-list and device-added listeners), the family integration
 * manager, the app message manager and the firmware upgrade manager. It holds no state of its own,
 * and every method forwards straight to one of those singletons. Several methods are aliases that
 * call another method of this class, so both names reach the same underlying registration.
 */
package com.cydalin.ui;

import app.component.AppServices;

import com.cydalin.business.factory.FamilyIntegrateManager;
import com.cydalin.business.device.listener.DeviceEventListener;
import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeStatusListener;
import com.cydalin.spotmau.coredev.firmware.DevUpgradeManager;

public class ListenerRegistry {

    /**
     * Registers for realtime attribute updates; addNamedAttributeListener reaches this same
     * registration.
     */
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

    /**
     * Goes to the family integration manager rather than the device center; addDeviceEventListener
     * is an alias for this.
     */
    public void addBusinessListener(DeviceEventListener listener) {
        FamilyIntegrateManager.Companion.getInstance().addListener(listener);
    }

    public void removeBusinessListener(DeviceEventListener listener) {
        FamilyIntegrateManager.Companion.getInstance().removeListener(listener);
    }

    public void addMessageEventListener(MessageEventListener listener) {
        AppServices.getMessageManager().addEventListener(listener);
    }

    public void removeMessageEventListener(MessageEventListener listener) {
        AppServices.getMessageManager().removeEventListener(listener);
    }


    /**
     * Alias of addDeviceListener, so a listener added here can be removed with
     * removeDeviceListener, and the reverse also works.
     */
    public void addNamedAttributeListener(MonitorHost.NamedAttributeListener listener) {
        addDeviceListener(listener);
    }

    public void removeNamedAttributeListener(MonitorHost.NamedAttributeListener listener) {
        removeDeviceListener(listener);
    }

    public void addDeviceEventListener(DeviceEventListener listener) {
        addBusinessListener(listener);
    }

    public void removeDeviceEventListener(DeviceEventListener listener) {
        removeBusinessListener(listener);
    }

    /**
     * Forwards through addEventListener to the firmware upgrade manager's status listeners, so the
     * two names register in the same place.
     */
    public void addUpgradeStatusListener(UpgradeStatusListener listener) {
        addEventListener(listener);
    }

    public void removeUpgradeStatusListener(UpgradeStatusListener listener) {
        removeEventListener(listener);
    }

    public void addEventListener(UpgradeStatusListener listener) {
        DevUpgradeManager.getInstance().registerStatusListener(listener);
    }

    public void removeEventListener(UpgradeStatusListener listener) {
        DevUpgradeManager.getInstance().unregisterStatusListener(listener);
    }

    /**
     * Despite the name, this registers with the device center's device-list listeners, not the
     * realtime state listeners used by addDeviceListener.
     */
    public void addDeviceStateListener(MonitorHost.AttributeListener listener) {
        DeviceCenter.getInstance().addOnDeviceListListener(listener);
    }

    public void removeDeviceStateListener(MonitorHost.AttributeListener listener) {
        DeviceCenter.getInstance().removeOnDeviceListListener(listener);
    }

    /**
     * Device-added notifications also come from the device center.
     */
    public void addDeviceAddedListener(IDeviceSourceOperation.DeviceAddedListener listener) {
        DeviceCenter.getInstance().addDeviceAddListener(listener);
    }

    public void removeDeviceAddedListener(IDeviceSourceOperation.DeviceAddedListener listener) {
        DeviceCenter.getInstance().removeDeviceAddListener(listener);
    }
}
