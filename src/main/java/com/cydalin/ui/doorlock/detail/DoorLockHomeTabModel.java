/*
 * Keeps the list of door-lock ids known to DeviceCenter, ordered by FrequencySortCache, plus a
 * cursor into it that chooses which lock the inherited device and status fields describe. start
 * registers for device and list changes and builds the list. List additions and removals rebuild
 * it, keeping the selected id if it survives. clearStatus and onStatusChanged step the cursor back
 * and forward. Each selection reports the lock count and a Boolean telling the presenter whether
 * the cursor sits at the first lock (true), the last (false) or between (null).
 */
package com.cydalin.ui.doorlock.detail;

import android.text.TextUtils;

import app.ui.FrequencySortCache;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.coap.payload.PlaceholderDevice;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;

import java.util.ArrayList;
import java.util.List;

public class DoorLockHomeTabModel extends DoorLockModelImpl
        implements IDeviceSourceOperation.DeviceAddedListener, IDeviceSourceOperation.ListChangeListener {

    private ArrayList<String> doorLockIds = new ArrayList<>();
    /**
     * Index into doorLockIds; every path clamps it to 0 through size minus 1, or to 0 when the
     * list is empty, so get(currentIndex) stays in range.
     */
    private int currentIndex = 0;

    public DoorLockHomeTabModel(String addressId) {
        super(addressId);
    }

    private void loadDoorLocks() {
        DeviceCenter center = DeviceCenter.getInstance();
        List<DeviceBase> doorLocks = center.getDevicesByClass(DoorLock.class);
        FrequencySortCache.getInstance().sortList(doorLocks, false);
        // The current id is read before clearing so that the same lock can be found again in the
        // rebuilt list.
        String currentId = null;
        if (!doorLockIds.isEmpty()) {
            currentId = doorLockIds.get(currentIndex);
            doorLockIds.clear();
        }
        if (!ListUtils.isEmpty(doorLocks)) {
            for (DeviceBase doorLock : doorLocks) {
                if (DoorLock.class.isInstance(doorLock)) {
                    doorLockIds.add(doorLock.id);
                }
            }
        }
        Boolean switchStatus = null;
        if (!doorLockIds.isEmpty()) {
            if (TextUtils.isEmpty(currentId)) {
                currentIndex = 0;
                selectDevice(doorLockIds.get(currentIndex));
            } else {
                // Example: ids A, B, C with B selected (index 1); after B is removed the list is
                // C, A, indexOf gives -1 and the cursor falls back to 0, selecting C.
                currentIndex = doorLockIds.indexOf(currentId);
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                selectDevice(doorLockIds.get(currentIndex));
            }
        } else {
            currentIndex = 0;
            selectDevice((String) null);
        }
        // 第一个（或没有门锁）为 true，最后一个为 false，其余为 null
        if (currentIndex == 0) {
            switchStatus = true;
        } else if (!doorLockIds.isEmpty() && currentIndex == doorLockIds.size() - 1) {
            switchStatus = false;
        }
        // With a single lock the index is 0, so this path reports true rather than false.
        presenter.onStatusResult(doorLockIds.size(), switchStatus);
    }

    private void selectDevice(String currentId) {
        DeviceCenter center = DeviceCenter.getInstance();
        device = center.getDevice(currentId);
        // A missing id or a non-DoorLock device leaves a placeholder device with a null status, so
        // device is never null after this call.
        if (DoorLock.class.isInstance(device)) {
            status = (DoorLockStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
        } else {
            device = new PlaceholderDevice("err", -1);
            status = null;
        }
    }

    @Override
    public void destroy() {
        // Undoes the two registrations made in start.
        DeviceCenter.getInstance().removeDeviceAddListener(this);
        DeviceCenter.getInstance().removeListChangeListener(this);
        super.destroy();
    }

    @Override
    public void clearStatus() {
        // Moves one lock back, stopping at 0; it reports true only when the cursor ends at the
        // first lock, otherwise null.
        if (doorLockIds.size() == 1) {
            currentIndex = 0;
        } else {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = 0;
            }
        }
        Boolean switchStatus = null;
        selectDevice(doorLockIds.isEmpty() ? null : doorLockIds.get(currentIndex));
        if (currentIndex == 0) {
            switchStatus = true;
        }
        presenter.onStatusResult(doorLockIds.size(), switchStatus);
    }

    @Override
    public void onStatusChanged() {
        // Moves one lock forward, stopping at the last, and reports false when the cursor ends
        // there; with one lock that is index 0. With an empty list the check compares 0 against -1
        // and reports null.
        if (doorLockIds.size() <= 1) {
            currentIndex = 0;
        } else {
            currentIndex++;
            if (currentIndex >= doorLockIds.size()) {
                currentIndex = doorLockIds.size() - 1;
            }
        }
        Boolean switchStatus = null;
        selectDevice(doorLockIds.isEmpty() ? null : doorLockIds.get(currentIndex));
        if (currentIndex == doorLockIds.size() - 1) {
            switchStatus = false;
        }
        presenter.onStatusResult(doorLockIds.size(), switchStatus);
    }

    @Override
    public void start() {
        super.start();

        DeviceCenter.getInstance().addDeviceAddListener(this);
        DeviceCenter.getInstance().addListChangeListener(this);
        loadDoorLocks();
    }

    @Override
    public void onDeviceUpdated(DeviceBase device) {
        // Only updates to the currently selected lock reach the presenter.
        if (this.device == null || device == null || !this.device.id.equals(device.id)) {
            return;
        }
        presenter.onSettingsUpdated();
    }

    @Override
    public void onListChanged(List<DeviceBase> addDevices, List<DeviceBase> removeDevices,
            IDeviceSourceOperation.ListChangeType type) {
        SpLogger.logError("1718", "DoorLockHomeTabModel == " + type);
        switch (type) {
            // Only additions and removals rebuild the list, but the presenter is told of every
            // change type.
            case Add:
            case Remove: {
                loadDoorLocks();
            }
            break;
            default:
                break;
        }
        presenter.onDeviceListChanged(addDevices, removeDevices, type);

    }
}
