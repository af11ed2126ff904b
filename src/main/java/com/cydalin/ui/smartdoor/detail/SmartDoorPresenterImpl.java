/*
 * Maps the smart door model's state onto the view in a fixed priority: offline, sleeping, missing
 * data, unlocked, frozen, then locked. Start, data refreshes, connection changes and the
 * fragment's refreshState calls all run the same refreshView. The stage field remembers the last
 * lock state drawn so the door icon animates only on a real transition, and unlockWithPassword
 * sets it after a successful remote unlock.
 */
package com.cydalin.ui.smartdoor.detail;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.ui.devicesetting.detail.base.BaseDevDetailPresenter;
import com.cydalin.ui.doorlock.DoorLockHelper;
import com.cydalin.ui.room.util.RoomUtils;

public class SmartDoorPresenterImpl extends BaseDevDetailPresenter<SmartDoorModel, SmartDoorView> implements SmartDoorPresenter {

    private SmartDoorView view;
    /**
     * 1 before any lock state has been drawn, 2 after unlocked, 3 after locked.
     */
    private int stage = 1;

    public SmartDoorPresenterImpl(String deviceId) {
        super(deviceId);
    }

    private void refreshView() {
        if ((view = getView()) == null) {
            return;
        }
        // A sleeping device shows the sleep state even when it is not remotely connected.
        if (!model.isRemoteConnected() && !model.isSleeping()) {
            view.showOffline();
        } else if (model.isSleeping()) {
            view.showSleep();
        } else if (model.isDataMissing()) {
            view.showStatusText(R.string.sm_no_status);
        } else if (model.isUnlocked()) {
            // Example: stage starts at 1, so the first unlocked draw has changed false and sets
            // stage 2; a following locked draw sees stage 2, animates, and sets stage 3; a second
            // locked draw does not animate.
            view.showDoorState(true, stage == 3);
            stage = 2;
        } else if (model.isFrozen()) {
            view.showStatusText(R.string.dev_status_freeze);
        } else {
            view.showDoorState(false, stage == 2);
            stage = 3;
        }
    }

    @Override
    public void refreshState() {
        refreshView();
    }

    @Override
    public void unlockWithPassword(String password) {
        if ((view = getView()) == null) {
            return;
        }
        model.unlock(password, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean result) {
                // The view is fetched again because the callback can arrive after the screen has
                // detached.
                if ((view = getView()) == null) {
                    return;
                }
                if (HttpStatusChecker.isSuccess(code)) {
                    view.showUnlocked();
                    // Marks the door as unlocked so the next locked refresh plays the closing
                    // transition, and an unlocked refresh does not replay the opening one.
                    stage = 2;
                } else {
                    view.showToast(DoorLockHelper.getUnlockErrorMessage(code));
                    // showUnlockDone stops the blink and redraws through refreshState.
                    view.showUnlockDone();
                }
            }
        });
    }

    @Override
    public boolean checkPermission() {
        // With no view attached this denies without a toast.
        if ((view = getView()) == null) {
            return false;
        }
        if (!RoomUtils.isManageable(model.getDevice())) {
            view.showToast(ResourceUtils.getString(R.string.device_no_permission));
            return false;
        }
        return true;
    }

    @Override
    public void start() {
        super.start();
        refreshView();
    }

    @Override
    public void refreshData() {
        refreshView();
    }

    @Override
    public void onDeviceStateChanged(DeviceConnectState newState) {
        refreshView();
    }

    @Override
    public void onCoapMessage(CoapMessage packet) {

    }

    @Override
    protected SmartDoorModel createModel(String deviceId) {
        return new SmartDoorModelImpl(deviceId);
    }

    @Override
    public boolean shouldStartListening() {
        return true;
    }

}
