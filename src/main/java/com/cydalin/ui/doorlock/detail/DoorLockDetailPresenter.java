/*
 * Decides what the door lock detail screen shows and carries out unlock requests. refreshView
 * reads the model's flags in a fixed priority order and turns the first match into a numeric
 * status for showStatus; start, model data updates and connection changes all lead into it. An
 * unlock first connects through the shared BluetoothLockConnectHelper and then calls model.unlock.
 * The result arrives either in the unlock callback or, when the model says a successful request is
 * not final, as a later CoAP event matched against the unlocking flag. Methods that use the view
 * fetch it again with getView and return early when it is gone.
 */
package com.cydalin.ui.doorlock.detail;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.bean.UnlockingErrEvent;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailPresenter;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;
import com.cydalin.ui.room.util.RoomUtils;

import java.util.List;

/**
 * DoorLockDetailPresenter
 */
public class DoorLockDetailPresenter extends BaseDevDetailPresenter<DoorLockModel, DoorLockView> implements DoorLockPresenter {
    private DoorLockView view;
    /**
     * Set to null when the device is no longer a door lock; onStatusResult restores it from the
     * model's door lock id.
     */
    private String deviceId;
    /**
     * Set once the Bluetooth link is up and the request is sent. It is cleared by a failed or
     * final callback, by a matching CoAP event, or by the age check in onCoapMessage.
     */
    private boolean unlocking;
    /** Time the current unlock request was sent; events after the view's 45 s timeout are ignored. */
    private long unlockStartTime;
    private static final long UNLOCK_TIMEOUT_MS = 45000;

    public DoorLockDetailPresenter(String deviceId) {
        this(deviceId, false);
    }

    /**
     * home selects DoorLockHomeTabModel instead of DoorLockModelImpl. The presenter is handed to
     * the model only when the device was found, so a model without a device has no presenter to
     * notify.
     */
    public DoorLockDetailPresenter(String deviceId, boolean home) {
        super(deviceId);
        this.deviceId = deviceId;
        if (home) {
            model = new DoorLockHomeTabModel(deviceId);
        } else {
            model = new DoorLockModelImpl(deviceId);
        }
        if (model.isDeviceFound()) {
            model.setPresenter(this);
        }
    }

    /**
     * The constructor assigns the model itself, so this returns null.
     */
    @Override
    protected DoorLockModel createModel(String deviceId) {
        return null;
    }

    @Override
    public boolean shouldStartListening() {
        return true;
    }

    @Override
    public void onRefresh() {
        refreshView();
    }

    /**
     * Unlocks only when the keep flag is set and a saved password exists; otherwise nothing
     * happens.
     */
    @Override
    public void onUnlockRequested() {
        view = getView();
        if (view == null) {
            return;
        }
        if (DoorLockDialogs.loadKeepFlag(deviceId)
                && !StringUtils.isEmpty(DoorLockDialogs.loadOpenPassword(deviceId))) {
            unlockWithPassword(DoorLockDialogs.loadOpenPassword(deviceId));
        }
    }

    @Override
    public void unlockWithPassword(String password) {
        view = getView();
        if (view == null) {
            return;
        }
        BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {
            @Override
            public void onToggled(boolean isBleConnected) {
                if (isBleConnected) {
                    unlocking = true;
                    unlockStartTime = SystemClock.elapsedRealtime();
                    model.unlock(password, new ResultCallback<Boolean>() {
                        @Override
                        public void onResultCallback(int code, Boolean data) {
                            view = getView();
                            if (view == null) {
                                return;
                            }
                            // A successful request counts as final only when model.isOnline() is
                            // true, which in DoorLockModelImpl is the legacy-protocol flag.
                            // Otherwise unlocking stays true and onCoapMessage waits for
                            // "event/unlocking" or "event/unlocking_error".
                            if (HttpStatusChecker.isSuccess(code)) {
                                if (model.isOnline()) {
                                    unlocking = false;
                                    view.showToast(DoorLockDialogs.getUnlockResultMessage(deviceId, code));
                                    view.showUnlockSuccess();
                                }
                            } else {
                                unlocking = false;
                                view.showToast(DoorLockDialogs.getUnlockResultMessage(deviceId, code));
                                view.showUnlockFailed();
                            }
                        }
                    });
                }
            }
        });
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), model.getDoorLock());
    }

    @Override
    public void onConnectClicked() {
        view = getView();
        if (view == null) {
            return;
        }
        // The connect text is hidden once the link reports connected and shown again when it does
        // not.
        BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {
            @Override
            public void onToggled(boolean isBleConnected) {
                if (isViewAttached()) {
                    view.setConnectVisible(!isBleConnected, model.isRemoteConnected());
                }
            }
        });
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), model.getDoorLock(), true);
    }

    @Override
    public void onLockStatusRequested() {
        view = getView();
        if (view == null) {
            return;
        }
        model.onStatusChanged();
        refreshView();
    }

    @Override
    public void onSettingsUpdated() {
        view = getView();
        if (view == null) {
            return;
        }
        model.clearStatus();
        refreshView();
    }

    /**
     * The order sets precedence. A status with always_open 1 and lock_state 1 shows 4, not 2. A
     * sleeping lock without BLE shows 0 even when the remote link is up, while a lock with neither
     * link that is not sleeping shows 1.
     */
    private void refreshView() {
        view = getView();
        if (view == null) {
            return;
        }
        /** 1.门锁已被删除 */
        if (model.isNotDoorLock()) {
            deviceId = null;
            view.onOffline();
            return;
        }
        // The connect text is offered only for a Bluetooth lock that has no BLE connection yet.
        view.setConnectVisible(model.isBluetooth() && !model.isBleConnected(), model.isRemoteConnected());
        /** 2.设备离线 */
        if (!model.isBleConnected() && !model.isRemoteConnected() && !model.isSleeping()) {
            view.showStatus(1);
            return;
        }
        if (!model.isBleConnected() && model.isSleeping()) {
            view.showStatus(0);
            return;
        }
        /** 3.无状态 */
        if (model.hasNoStatus()) {
            view.showStatus(8);
            return;
        }
        /** 4.常开*/
        if (model.isAlwaysOpen()) {
            view.showStatus(4);
            return;
        }
        /** 5.已上锁 */
        if (model.isLocked()) {
            view.showStatus(2);
            return;
        }
        /** 6.已冻结 */
        if (model.isFrozen()) {
            view.showStatus(5);
            return;
        }
        /** 7.定时上锁 */
        if (model.isTimedMode()) {
            view.showStatus(6);
            return;
        }
        /** 8.正常模式和正常模式切换中 */
        if (model.isNormalMode()) {
            view.showStatus(7);
            return;
        }
        /** 9.已解锁 */
        view.showStatus(3);
    }

    @Override
    public void onStatusResult(int nodeState, Boolean lockState) {
        view = getView();
        if (view == null) {
            return;
        }
        if (nodeState <= 0) {
            deviceId = null;
            view.onOffline();
        } else {
            if (nodeState > 1) {
                if (lockState == null) {
                    view.setControlState(true, true);
                } else {
                    view.setControlState(!lockState, lockState);
                }
            } else {
                view.setControlState(false, false);
            }
            if (TextUtils.isEmpty(deviceId) || !deviceId.equals(model.getDoorLock().id)) {
                deviceId = model.getDoorLock().id;
                refreshView();
            }
        }
    }

    @Override
    public void refreshData() {
        SpLogger.logDebug("DoorLockDetailPresenter", "notify dev state change");
        refreshView();
    }

    @Override
    public void onCoapMessage(CoapMessage message) {
        SpLogger.logDebug("DoorLockDetailPresenter", "notify dev event change:" + message.uri);
        view = getView();
        if (view == null) {
            return;
        }
        // Example: the request is sent at elapsed 100 000 ms and an event arrives at 146 000 ms.
        // The difference of 46 000 is at least 45 000, so the flag clears and the late event is
        // ignored. The fragment's own 45 * 1000 timeout has already ended that attempt.
        if (unlocking && SystemClock.elapsedRealtime() - unlockStartTime >= UNLOCK_TIMEOUT_MS) {
            unlocking = false;
        }
        if ("event/unlocking".equals(message.uri)) {
            if (unlocking) {
                unlocking = false;
                view.showToast(DoorLockDialogs.getUnlockResultMessage(deviceId, 200));
                view.showUnlockSuccess();
            }
            return;
        }
        // The error code comes from an UnlockingErrEvent payload, else -1, and DoorLockDialogs
        // turns it into the toast text. URIs other than these two are ignored.
        if ("event/unlocking_error".equals(message.uri)) {
            if (unlocking) {
                unlocking = false;
                int errorCode = -1;
                if (message.payload instanceof UnlockingErrEvent) {
                    errorCode = ((UnlockingErrEvent) message.payload).code;
                }
                view.showToast(DoorLockDialogs.getUnlockResultMessage(deviceId, errorCode));
                view.showUnlockFailed();
            }
            return;
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState connectState) {
        SpLogger.logDebug("DoorLockDetailPresenter", "notify dev connect change:" + connectState);
        refreshView();
    }

    /**
     * Falls back to the category name when the model has no door lock.
     */
    @Override
    public String getDeviceName() {
        if (model.getDoorLock() == null) {
            return CategoryType.DoorLock.getCategoryName();
        }
        return model.getDoorLock().name;
    }

    @Override
    public void onDeviceListChanged(List<DeviceBase> devices, List<DeviceBase> passthroughDevices, IDeviceSourceOperation.ListChangeType type) {
        view = getView();
        if (view == null) {
            return;
        }
        view.onDeviceListChanged(devices, passthroughDevices, type);
    }

    /**
     * Refreshing right after start shows the current status without waiting for a device event.
     */
    @Override
    public void start() {
        super.start();
        refreshView();
    }

    @Override
    public void openDeviceSettings() {
        view = getView();
        if (view == null) {
            return;
        }
        AppNavigator.openDoorlockSettings(view.getContext(), deviceId);
    }

    /**
     * Returns false when there is no view. The checks run in order: permission, then a known
     * status, then DoorLockDialogs.checkCanUnlock. A missing status starts a real-time query whose
     * reply refreshes the screen, but this call still refuses, so the user has to slide again.
     */
    @Override
    public boolean checkUnlockable() {
        view = getView();
        if (view == null) {
            return false;
        }
        if (!RoomUtils.isManageable(model.getDoorLock())) {
            view.showToast(ResourceUtils.getString(R.string.device_no_permission));
            return false;
        }
        if (model.hasNoStatus()) {
            model.getDoorLock().queryRealTimeStatus(new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String data) {
                    refreshView();
                }
            });
            view.showToast(ResourceUtils.getString(R.string.home_dev_no_status));
            return false;
        }
        return DoorLockDialogs.checkCanUnlock((Activity) view.getContext(), deviceId);
    }
}
