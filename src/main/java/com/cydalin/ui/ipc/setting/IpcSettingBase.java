/*
 * Wraps one BaseIPC camera for its setting pages. It answers yes/no checks about the camera and
 * the current user, forwards usage events to UsageReporter, and maps typed listener add and remove
 * calls onto the registration methods inherited from ListenerRegistry. Every check that reads ipc
 * reads the one given to the constructor. Of those checks, only isRemoteConnected and isClosed
 * test it for null.
 */
package com.cydalin.ui.ipc.setting;

import android.text.TextUtils;

import app.component.AppServices;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.firmware.api.UpgradeStatusListener;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.ListenerRegistry;
import com.cydalin.ui.room.util.RoomUtils;

public class IpcSettingBase  extends ListenerRegistry {
    /**
     * Set once by the constructor and never replaced in this class; subclasses such as InfoModel
     * read it directly.
     */
    protected BaseIPC ipc;

    public IpcSettingBase(BaseIPC ipcDevice) {
        this.ipc = ipcDevice;
    }

    public BaseIPC getIpc() {
        return ipc;
    }

    public boolean isRemoteConnected() {
        // Gives false for a null ipc rather than throwing. InfoPresenterImpl uses it to choose
        // between the real SSID and signal and the empty placeholders.
        return ipc != null && ipc.isRemoteConnected();
    }

    /**
     * Despite the name, true while the camera is closed (isAudioEnabled: run_status 0 on a V3
     * camera); the sound and storage pages check it so. Pages that mean the connection override it.
     */
    public boolean isOnline() {
        return ipc.isAudioEnabled();
    }

    public boolean checkPermission() {
        // Access is decided per zone: the ZoneGroup stored under the camera id is passed, with the
        // current user from the user manager, to hasAccess.
        ZoneGroup zoneGroup = AppServices.getFamilyDeviceService()
                .getZoneByName(ipc.id);
        return AppServices.getFamilyDeviceService().hasAccess(zoneGroup, AppServices.getUserManager().getCurrentUser());
    }

    public boolean isUpgradable() {
        // Delegates to RoomUtils.isManageable. InfoPresenterImpl passes the result as the name
        // row's can_modify flag.
        return RoomUtils.isManageable(ipc);
    }

    public boolean isInFamily() {
        // Does not read ipc at all; the answer comes from FamilyStorage.isFamilyHead alone.
        // InfoPresenterImpl uses it to gate the position row.
        return FamilyStorage.isFamilyHead();
    }
    public boolean hasNoStorage(){

        // A total of 0, or any negative value, counts as no storage.
        return ipc.getSdTotalSize()<=0;
    }
    public boolean isStatusEmpty() {
        // True for both a null and an empty status string; needShowLoading and
        // shouldShowLoadingTip return exactly this.
        return TextUtils.isEmpty(ipc.getRealTimeStatus());
    }

    public void reportEvent(String action,String label,String category,int value,String ipcModel){
        UsageReporter.reportAppBehavior(action,label,category,value,ipcModel);
    }

    /*
     * The names the setting presenters call the checks above by.
     */

    public boolean hasPermission() {
        return checkPermission();
    }

    /**
     * The camera is closed (sleeping) and shows no picture until it is opened again.
     */
    public boolean isClosed() {
        // instanceof also covers null, so a null ipc, or one that is not an IPCPlayer, reads as
        // not closed.
        return ipc instanceof IPCPlayer && ((IPCPlayer) ipc).isSleeping();
    }

    public boolean needShowLoading() {
        return isStatusEmpty();
    }

    public boolean shouldShowLoadingTip() {
        return isStatusEmpty();
    }

    public void trackEvent(String action, String label, String category, int value, String ipcModel) {
        reportEvent(action, label, category, value, ipcModel);
    }

    /*
     * Listener registration by type, as the setting presenters call it.
     */

    public void addListener(MonitorHost.NamedAttributeListener listener) {
        addNamedAttributeListener(listener);
    }

    public void removeListener(MonitorHost.NamedAttributeListener listener) {
        removeNamedAttributeListener(listener);
    }

    /**
     * These names are overloaded on listener type, so an object implementing several listener
     * interfaces must be cast to pick one, as InfoPresenterImpl does with ConnectStateListener.
     */
    public void addListener(MonitorHost.ConnectStateListener listener) {
        addConnectStateListener(listener);
    }

    public void removeListener(MonitorHost.ConnectStateListener listener) {
        removeConnectStateListener(listener);
    }

    public void addListener(MonitorHost.AttributeListener listener) {
        // AttributeListener is mapped to the device-state registration of ListenerRegistry.
        addDeviceStateListener(listener);
    }

    public void removeListener(MonitorHost.AttributeListener listener) {
        removeDeviceStateListener(listener);
    }

    public void addListener(UpgradeStatusListener listener) {
        addUpgradeStatusListener(listener);
    }

    public void removeListener(UpgradeStatusListener listener) {
        removeUpgradeStatusListener(listener);
    }

    /**
     * Each register/unregister forwards to the addListener/removeListener overload of the same
     * static type, so both spellings reach the same registry.
     */
    public void registerListener(MonitorHost.NamedAttributeListener listener) {
        addListener(listener);
    }

    public void unregisterListener(MonitorHost.NamedAttributeListener listener) {
        removeListener(listener);
    }

    public void registerListener(MonitorHost.ConnectStateListener listener) {
        addListener(listener);
    }

    public void unregisterListener(MonitorHost.ConnectStateListener listener) {
        removeListener(listener);
    }

    public void registerListener(MonitorHost.AttributeListener listener) {
        addListener(listener);
    }

    public void unregisterListener(MonitorHost.AttributeListener listener) {
        removeListener(listener);
    }
}
