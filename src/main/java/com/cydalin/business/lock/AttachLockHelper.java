/*
 * Remembers which door lock is attached to a given camera, stored in app settings under
 * attach_lock_ followed by the camera id. getAttachedLock reads that id and returns the matching
 * device. When nothing is stored, or the stored lock is no longer in DeviceCenter, it falls back
 * to the first DoorLock found and saves that choice, so later reads return the same lock.
 * setAttachedLock overwrites the stored id directly.
 */
package com.cydalin.business.lock;

import android.text.TextUtils;

import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.util.List;

public class AttachLockHelper {
    private MdbIpcDevice ipcDevice;

    public AttachLockHelper(MdbIpcDevice camera) {
        this.ipcDevice = camera;
    }

    public DeviceBase getAttachedLock() {
        List<DeviceBase> locks = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);
        // With no door locks at all, null is returned and the stored setting is left untouched.
        if(locks.size() < 1) {
            return null;
        }

        String id = AppSettingProvider.getSettings().getString(0,
                IAppSettingManager.ModuleType.MDB, "attach_lock_" + ipcDevice.id);
        if(TextUtils.isEmpty(id)) {
            String devId = locks.get(0).id;
            AppSettingProvider.getSettings().putString(0,
                    IAppSettingManager.ModuleType.MDB, "attach_lock_" + ipcDevice.id, devId);
            return locks.get(0);
        } else {
            DeviceBase device = DeviceCenter.getInstance().getDevice(id);
            if(device == null) {
                String devId = locks.get(0).id;
                AppSettingProvider.getSettings().putString(0,
                        IAppSettingManager.ModuleType.MDB, "attach_lock_" + ipcDevice.id, devId);
                return locks.get(0);
            }

            return device;
        }
    }

    /**
     * lock must be non-null since its id is read. It is not checked against DeviceCenter here, but
     * getAttachedLock replaces a stored id that no longer resolves.
     */
    public void setAttachedLock(DeviceBase lock) {
        AppSettingProvider.getSettings().putString(0,
                IAppSettingManager.ModuleType.MDB, "attach_lock_" + ipcDevice.id, lock.id);
    }
}
