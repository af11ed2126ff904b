/*
 * Shared base for the capability classes. It holds one MdbIpcDevice and answers status, permission
 * and firmware questions about it for DeviceModel. The device may be null. isStatusEmpty,
 * isDisconnected, isConnected, isShadowSupported, queryRealTimeStatus and checkDeviceId test for
 * that, while the other methods use the device directly. Subclass is*Enabled checks call
 * isDisconnected first, so a null device makes them return true before the device is touched.
 */
package com.cydalin.ui.mdb.capability;

import android.text.TextUtils;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.mdb.contract.DeviceModel;
import com.cydalin.ui.room.util.RoomUtils;

public class BaseCapability implements DeviceModel {
    /**
     * Package-private so that subclasses in this package read it directly. It is set only by the
     * constructor.
     */
    MdbIpcDevice device;

    public BaseCapability(MdbIpcDevice device) {
        this.device = device;
    }

    @Override
    public boolean isStatusEmpty() {
        return device == null || TextUtils.isEmpty(device.getRealTimeStatus());
    }

    @Override
    public boolean isDisconnected() {
        // Not the exact opposite of isConnected: each asks the device separately, and a null
        // device counts as disconnected and also as not connected.
        return device == null || device.isRemoteDisconnected();
    }

    @Override
    public boolean isUnavailable() {
        // True when either the current user has access to the device's zone or the current user is
        // a family head.
        return isBoundToCurrentUser()
                || isFamilyRestricted();
    }

    @Override
    public boolean isFamilyRestricted() {
        return FamilyStorage.isFamilyHead();
    }

    @Override
    public boolean isSharedDevice() {
        return RoomUtils.isManageable(device);
    }

    public boolean isBoundToCurrentUser() {
        // The zone is looked up by the device id, so the device must be non-null here.
        ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(device.id);
        return AppServices.getFamilyDeviceService().hasAccess(zoneGroup, AppServices.getUserManager().getCurrentUser());
    }

    public boolean isShadowSupported() {
        return device != null && device.isSupportDevShadow();
    }

    @Override
    public void queryRealTimeStatus(ResultCallback<String> callback) {
        // With a null device nothing is sent and the callback is never invoked.
        if (device != null) {
            device.queryRealTimeStatus(callback);
        }
    }

    @Override
    public void checkDeviceId(String id, ResultCallback<Void> callback) {
        // Reports 1010 when there is no device, its id is empty, or the ids differ, and 200 only
        // on an exact match. id must be non-null once the device has an id, because equals is
        // called on it.
        if (device == null || TextUtils.isEmpty(device.id) || !id.equals(device.id)) {
            callback.onResultCallback(1010, null);
        } else {
            callback.onResultCallback(200, null);
        }
    }

    @Override
    public boolean isNewFirmware() {
        // Decides which attribute keys the subclass checks use; the device must be non-null.
        return device.isSupportIpcMdb();
    }

    @Override
    public boolean isNotActivated() {
        return !device.isLiveReady();
    }

    @Override
    public boolean isConnected() {
        return device != null && device.isRemoteConnected();
    }

    @Override
    public boolean isPermissionDenied() {
        return RoomUtils.isManageable(device);
    }

    public void trackUsageEvent(String category, String action, String label, int value) {
        // The device must be non-null. The event is logged locally first, then reported under the
        // app_behavior type with the device id.
        SpLogger.logDebug("Collection",
                "upload usage event ca:" + category
                        + "###ac:" + action
                        + "###la:" + label
                        + "###va:" + value
                        + "###devId:" + device.id);
        UsageReporter.reportEvent("app_behavior", category, action, label, value, device.id);
    }

}
