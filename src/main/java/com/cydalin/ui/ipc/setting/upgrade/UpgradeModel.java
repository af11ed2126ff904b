/*
 * Wraps one device for the upgrade presenter. Upgrade info comes from the DevUpgradeManager
 * singleton, keyed by device id. addDeviceStateListener calls requestUpgradeInfo and
 * removeDeviceStateListener calls getUpgradeInfo, and both hand over the given callback. The
 * access checks read FamilyStorage and the family device service.
 */
package com.cydalin.ui.ipc.setting.upgrade;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.coredev.firmware.DevUpgradeManager;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.ota.bean.DevUpgradeData;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.ListenerRegistry;

import app.component.AppServices;

public class UpgradeModel extends ListenerRegistry {

    private DeviceBase device;

    public UpgradeModel(DeviceBase device) {
        this.device = device;
    }

    public void addDeviceStateListener(ResultCallback<DevUpgradeData> listener) {
        DevUpgradeManager.getInstance().requestUpgradeInfo(device.id, listener);
    }

    public void removeDeviceStateListener(ResultCallback<DevUpgradeData> listener) {
        DevUpgradeManager.getInstance().getUpgradeInfo(device.id, listener);
    }

    public boolean isFamilyMember() {
        return FamilyStorage.isFamilyHead();
    }

    public DeviceBase getDevice() {
        return device;
    }

    public boolean isOnline() {
        // Looks up the zone named by the device id and returns whether the current user has access
        // to it.
        ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(device.id);
        return AppServices.getFamilyDeviceService().hasAccess(zoneGroup, AppServices.getUserManager().getCurrentUser());
    }
}
