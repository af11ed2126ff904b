/*
 * Model that looks up the door lock named by the Intent's deviceId through DeviceCenter and uses
 * the singleton DoorLockStatusManager. If that manager was not yet initialised, this model
 * initialises it for the lock and destroys it on unregister; otherwise it only adds and removes
 * itself as a listener. Status, connection and item callbacks go to the presenter that
 * BasePresenter's constructor sets.
 */
package com.cydalin.ui.base;

import android.content.Intent;

import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.ui.doorlock.interfaces.DoorLockListener;
import com.cydalin.ui.doorlock.connect.DoorLockStatusManager;

import java.util.List;

public abstract class DoorLockModel implements DoorLockModelContract, DoorLockListener {

    private DoorLockStatusManager lockManager;
    protected DoorLock doorLock;
    protected BasePresenter presenter;
    private boolean connected;
    
    public DoorLockModel(Intent intent) {
        // 默认从 intent 中取 deviceId, 智能门锁全部以 deviceId 为准
        if (intent != null) {
            String deviceId = intent.getStringExtra("deviceId");
            DeviceBase base = DeviceCenter.getInstance().getDevice(deviceId);
            // A result that is null or not a DoorLock leaves doorLock null. The constructor then
            // returns before touching the manager, so hasDoorLock() is false and lockManager stays
            // null.
            if (base instanceof DoorLock) {
                doorLock = (DoorLock) base;
            }
        }
        if (doorLock == null) {
            return;
        }

        lockManager = DoorLockStatusManager.getInstance();
        // Records whether the manager was initialised before this model; unregister uses it to
        // decide whether this model owns the manager.
        connected = lockManager.isInitialized();
        if (!connected) {
            lockManager.init(doorLock.id);
        }
    }

    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    public DoorLock getDoorLock() {
        return doorLock;
    }

    public DoorLockStatus getLockInfo() {
        // Null when no door lock was found, since lockManager is only set after that check.
        return lockManager == null ? null : lockManager.getStatus();
    }

    public boolean hasDoorLock() {
        return doorLock != null;
    }

    public void refresh() {
        if (lockManager != null)
            lockManager.queryRealTimeStatus();
    }

    public void cancelOperation() {
        // Only valid when hasDoorLock() is true.
        doorLock.setPassword((String) null);
    }

    public void register() {
        // Requires lockManager, which exists only when a door lock was found.
        lockManager.addStatusListener(this);
    }

    public void unregister() {
        if (lockManager == null) {
            return;
        }
        // A manager initialised before this model stays alive, so only this listener is removed.
        if (connected) {
            lockManager.removeStatusListener(this);
        } else { // 如果设备是被当前页面初始化的则需销毁
            lockManager.destroy();
        }
    }

    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> changedKeys) {
        // presenter stays null until setPresenter is called, and events that arrive earlier are
        // dropped.
        if (presenter != null) {
            presenter.onStatusChanged(status, changedKeys);
        }
    }

    @Override
    public void onConnectStateChanged(DeviceConnectState state) {
        if (presenter != null) {
            presenter.onConnectStateChanged(state);
        }
    }

    @Override
    public void onItemsChanged(List<String> changedKeys) {
        if (presenter != null) {
            presenter.onItemsChanged(changedKeys);
        }
    }
}
