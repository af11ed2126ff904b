/*
 * Holds the smart door's latest lock status and answers the presenter's queries from it. The
 * status is decoded from the device's real-time status in start and replaced whenever
 * onNamedAttributes reports a change for this device, after which the presenter is told to
 * refresh. While no status is held, isDataMissing is true and isFrozen and isUnlocked both report
 * false. Unlock requests go straight to the device with the current user, family and family-head
 * flag.
 */
package com.cydalin.ui.smartdoor.detail;

import android.text.TextUtils;

import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.spotmau.dev.lock.model.LockStatus;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailModel;

import java.util.List;

public class SmartDoorModelImpl extends BaseDevDetailModel<SmartDoorPresenter>
        implements SmartDoorModel {

    private LockStatus status;

    public SmartDoorModelImpl(String deviceId) {
        super(deviceId);
    }

    @Override
    public boolean isFrozen() {
        if (status == null) {
            return false;
        } else {
            // Only an fs of 1 counts as frozen; 0 or any other value does not.
            return status.fs == 1;
        }
    }

    @Override
    public void unlock(String password, ResultCallback<Boolean> callback) {
        int userId = AppServices.getUserManager().getUserId();
        boolean isMaster = FamilyStorage.isFamilyHead();
        int familyId = FamilyStorage.getFamilyId();
        SmartDoorDevice smartDoor = (SmartDoorDevice) device;
        smartDoor.remoteUnlock(isMaster, familyId, userId, password, callback);
    }


    @Override
    public SmartDoorDevice getDevice() {
        return (SmartDoorDevice) device;
    }

    @Override
    public boolean isDataMissing() {
        return status == null;
    }

    @Override
    public void start() {
        super.start();
        // Read once here; later values arrive only through onNamedAttributes.
        status = (LockStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
    }

    @Override
    public boolean isUnlocked() {
        if (status == null) {
            return false;
        } else {
            return status.ls == 1;
        }
    }

    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String category, List<String> attrs) {
        if (device == null) {
            return;
        }
        // A report is applied only for this device and when both the category and the attribute
        // list are non-empty; the category string itself is what gets decoded into the new status.
        if (monitor.device.id.equals(device.id) && !TextUtils.isEmpty(category) && ListUtils.isNotEmpty(attrs)) {
            status = (LockStatus) device.transformRealTimeStatus(category);
            if (presenter != null) {
                presenter.refreshData();
            }
        }
    }
}
