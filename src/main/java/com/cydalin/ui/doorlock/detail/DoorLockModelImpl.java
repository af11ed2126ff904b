/*
 * Backs the door lock detail screen with the device's parsed real-time status. start parses the
 * current status, and onNamedAttributes parses it again when attributes for this device arrive,
 * then asks the presenter to refresh. The flag methods compare fields of that status: freeze,
 * lock_state and always_open against 1, and mode against 0 for normal or 2 for timed. While status
 * is null, hasNoStatus is true and every one of those flags reads false.
 */
package com.cydalin.ui.doorlock.detail;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.family.storage.FamilyStorage;

import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailModel;

import app.component.AppServices;

import java.util.List;

public class DoorLockModelImpl extends BaseDevDetailModel<DoorLockPresenter> implements DoorLockModel {
    /**
     * Parsed from the device's real-time status and null until start runs.
     */
    protected DoorLockStatus status;

    public DoorLockModelImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public void start() {
        super.start();
        status = (DoorLockStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
    }

    @Override
    public void clearStatus() {
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    public boolean isFrozen() {
        return status != null && status.freeze == 1;
    }

    @Override
    public boolean isNormalMode() {
        return status != null && status.mode == 0;
    }

    /**
     * Updates for other devices, or with an empty source or an empty list, are ignored. Otherwise
     * the whole status is replaced by the parse of source.
     */
    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String source, List<String> list) {
        if (this.device == null) {
            return;
        }

        if (!monitor.device.id.equals(this.device.id)) {
            return;
        }
        if (TextUtils.isEmpty(source) || !ListUtils.isNotEmpty(list)) {
            return;
        }
        status = (DoorLockStatus) device.transformRealTimeStatus(source);
        if (presenter != null) {
            presenter.refreshData();
        }
    }

    /**
     * Sends the current user id, whether that user is the family head and the family id together
     * with the password; the callback is passed straight through.
     */
    @Override
    public void unlock(String oldPwd, ResultCallback<Boolean> callback) {
        int userId = AppServices.getUserManager().getUserId();
        boolean isMaster = FamilyStorage.isFamilyHead();
        int familyId = FamilyStorage.getFamilyId();
        ((DoorLock) device).setRemoteUnlockPrivilege(isMaster, familyId, userId, oldPwd, callback);
    }

    /**
     * The presenter treats a successful unlock request as final only when this is true.
     */
    @Override
    public boolean isOnline() {
        return ((DoorLock) device).isLegacyProtocol();
    }

    @Override
    public boolean isBluetooth() {
        return ((DoorLock) device).isBluetoothLock();
    }

    /**
     * Returns null when the device is not a DoorLock; this includes a null device, since
     * instanceof is false for null.
     */
    @Override
    public DoorLock getDoorLock() {
        if (isNotDoorLock()) {
            return null;
        } else {
            return (DoorLock) device;
        }
    }

    @Override
    public boolean hasNoStatus() {
        return status == null;
    }

    @Override
    public boolean isLocked() {
        return status != null && status.lock_state == 1;
    }

    @Override
    public boolean isAlwaysOpen() {
        return status != null && status.always_open == 1;
    }

    @Override
    public boolean isTimedMode() {
        return status != null && status.mode == 2;
    }

    @Override
    public boolean isNotDoorLock() {
        return !(device instanceof DoorLock);
    }
}
