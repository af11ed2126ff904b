/*
 * Presenter for a door lock's safety settings screen: it turns switch and row taps into commands,
 * and renders the latest lock status back onto the view. Each action checks three things in turn:
 * whether a Bluetooth lock must first connect (requestAuth), whether the lock is reachable
 * (checkOnline), and whether its status allows changes (canOperate). Only then does it call the
 * SafeSettingsPresenter built in attachView, or open a dialog or page. The status comes from the
 * model at construction and is replaced by onStatusChanged, which re-renders every row.
 * pendingIndex and pendingOn hold a tap's arguments so that a later connect result can replay it.
 */
package com.cydalin.ui.doorlock.setting.info;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.base.PresenterActivity;
import com.cydalin.ui.doorlock.connect.BluetoothLockConnectHelper;
import com.cydalin.ui.doorlock.connect.DoorLockDialogs;
import com.cydalin.ui.doorlock.interfaces.OnToggleListener;
import com.cydalin.ui.AppNavigator;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.common.log.SpLogger;

import java.util.List;

public class DoorLockSafetyPresenter extends BasePresenter<DoorLockSafetyModel, DoorlockSettingView>
        implements DoorlockSettingPresenter {

    /**
     * Refreshed from getView() at the start of each entry point; the private refresh helpers use
     * it without a null check.
     */
    private DoorlockSettingView view;
    /**
     * Latest lock status; may be null, and every read of a field is guarded by a null check or by
     * canOperate.
     */
    private DoorLockStatus status;
    /**
     * Created in attachView, so command paths need a view to have been attached first.
     */
    private SafeSettingsPresenter commander;
    /**
     * Row index and on flag of the last tap, replayed by runPendingAction after a Bluetooth
     * connect succeeds.
     */
    private int pendingIndex;
    private boolean pendingOn;

    public DoorLockSafetyPresenter(Intent intent) {
        super(intent);
        status = model.getLockInfo();
    }

    @Override
    public void toggleVoice() {
        if ((view = getView()) == null) {
            return;
        }
        // An unconnected Bluetooth lock defers the whole action to requestAuth; code 23 later
        // replays toggleVoice or restores the switch.
        if (isBluetoothLock() && !isBleConnected() && !isRemoteConnected()) {
            requestAuth(23);
            return;
        }
        if (checkOnline(true) && canOperate()) {
            // 确定打开或关闭请来自model的status
            if (hasLockInfo())
                commander.setThreatMode(status.voice == 0);
            else
                view.showVolumeDialog();
        } else if (hasLockInfo()) {
            // Operation refused: restore the switch to the stored voice value so the UI does not
            // show an unapplied change.
            refreshVoiceSwitch();
        }
    }

    @Override
    public void onModeSwitch(boolean current, boolean checked) {
        if ((view = getView()) == null) {
            return;
        }
        if (!checkOnline(true))
            return;
        if (status == null) {
            view.showToast(R.string.doorlock_safesettings_no_status);
        } else if (status.freeze == 1) {
            view.showToast(R.string.doorlock_already_freezed);
        } else if (!(checked && status.mode == 1) && !(!checked && status.mode != 1)) {
            if (status.mode == 1) {
                // Leaving normal mode (1) asks for confirmation when current is true; otherwise it
                // switches to mode 2 directly.
                if (current)
                    view.showConfirmDialog();
                else
                    commander.setMode(2);
            } else if (status.mode == 0) {
                view.showToast(R.string.doorlock_mode_switching_toast);
            } else {
                commander.setMode(1);
            }
        }
    }

    @Override
    public void onConnectStateChanged(DeviceConnectState connectState) {
        super.onConnectStateChanged(connectState);
        if ((view = getView()) == null) {
            return;
        }
        // The row states depend on connectivity, so they are redrawn on every state change.
        refreshDeviceName();
        refreshPasswordStatus();
        view.updateEnabledState(checkOnline(false));
        if (connectState == DeviceConnectState.Connected) {
            // On a remote (not Bluetooth) connection, only the family head triggers a model
            // refresh.
            if (FamilyStorage.isFamilyHead() && !isBleConnected()) {
                model.refresh();
            }
        }
    }

    @Override
    public void onItemsChanged(List<String> changedList) {
        super.onItemsChanged(changedList);
        refreshBasicInfo();
    }

    @Override
    public void onStatusChanged(DoorLockStatus newStatus, List<String> changedList) {
        super.onStatusChanged(newStatus, changedList);
        // The new status replaces the old one before the redraw, so every row reflects it.
        this.status = newStatus;
        refreshAll();
        refreshBasicInfo();
    }

    public void openSettingPage(int index) {
        view = getView();
        if (view == null)
            return;
        // Non-handle locks edit these settings on a user-validation page, which receives the row
        // index.
        AppNavigator.openDoorlockUserValidate((Activity) view.getContext(), model.getDoorLock().id, index);
    }

    @Override
    public void onAlwaysOpenChanged(boolean on, int current) {
        if ((view = getView()) == null) {
            return;
        }
        // Stored before requestAuth so that a replay after connecting targets the same row.
        this.pendingIndex = current;
        if (isBluetoothLock() && !isBleConnected() && !isRemoteConnected()) {
            requestAuth(22);
            return;
        }
        if (checkOnline(true) && canOperate()) {
            if (!isHandleLock()) {
                openSettingPage(pendingIndex);
                return;
            }
            // Turning always-open off, or a tap while it is already on, goes straight to the
            // command with the current value; turning it on from off needs the clear dialog first.
            if (status.always_open == 1 || !on) {
                commander.setAlwaysOpen(status.always_open == 1);
            } else {
                view.showClearDialog();
            }
        } else {
            refreshAlwaysOpen();
        }
    }

    @Override
    public void onLockPickedAlarmChanged(int current) {
        if ((view = getView()) == null) {
            return;
        }
        this.pendingIndex = current;
        if (isBluetoothLock() && !isBleConnected() && !isRemoteConnected()) {
            requestAuth(20);
            return;
        }
        if (checkOnline(true) && canOperate()) {
            if (!isHandleLock()) {
                openSettingPage(pendingIndex);
                return;
            }
            // Math.abs(v - 1) flips 0 and 1: 1 becomes 0 and 0 becomes 1.
            commander.setEnabled(Math.abs(status.lock_picked_alarm - 1));
        } else {
            refreshPickedAlarm();
        }
    }

    @Override
    public void onRemoteUnlockChanged(int currentIndex) {
        if ((view = getView()) == null) {
            return;
        }
        // Unlike the other switches, remote unlock has no Bluetooth auth step.
        pendingIndex = currentIndex;
        if (checkOnline(true) && canOperate()) {
            if (!isHandleLock()) {
                openSettingPage(pendingIndex);
                return;
            }
            commander.setRemoteControl(status.remote_unlock == 1);
        } else {
            refreshRemoteUnlock();
        }
    }

    @Override
    public void onRemoteOpenClick(boolean on, int index) {
        if ((view = getView()) == null) {
            return;
        }
        this.pendingIndex = index;
        this.pendingOn = on;
        if (isBluetoothLock() && !isBleConnected() && !isRemoteConnected()) {
            requestAuth(26);
            return;
        }
        if (checkOnline(true) && canOperate()) {
            if (!isHandleLock()) {
                openSettingPage(pendingIndex);
                return;
            }
            // Turning on needs the user to confirm; turning off issues the command at once.
            // Nothing is restored when the checks fail.
            if (on) {
                view.showDisableConfirm();
            } else {
                commander.disableThread();
            }
        }
    }

    @Override
    public void onThreatPasswordClick() {
        if ((view = getView()) == null) {
            return;
        }
        if (isBluetoothLock() && !isBleConnected() && !isRemoteConnected()) {
            requestAuth(21);
            return;
        }
        if (checkOnline(true) && canOperate()) {
            // A value of 1 opens the settings popup; any other value opens the delete dialog.
            if (status.threat_pwd == 1) {
                view.showSettingPopup();
            } else {
                view.showDeleteDialog();
            }
        }
    }

    @Override
    public void setMultiValidation(boolean on, int current) {
        if ((view = getView()) == null) {
            return;
        }
        this.pendingIndex = current;
        if (isBluetoothLock() && !isBleConnected() && !isRemoteConnected()) {
            requestAuth(24);
            return;
        }
        if (checkOnline(true) && canOperate()) {
            if (!isHandleLock()) {
                openSettingPage(pendingIndex);
                return;
            }
            // Enabling from 0 first shows the remove dialog; every other case flips the value,
            // e.g. 1 becomes 0.
            if (status.multi_validation == 0 && on) {
                view.showRemoveDialog();
            } else {
                commander.setDoubleVerify(Math.abs(status.multi_validation - 1));
            }
        } else {
            refreshMultiValidation();
        }
    }

    @Override
    public void confirmDisable(boolean isDisable) {
        if ((view = getView()) == null) {
            return;
        }
        // An unconnected Bluetooth lock shows the Wi-Fi hint when isDisable is true, and requests
        // a connection (code 25) otherwise. A connected lock or a non-Bluetooth lock opens the
        // Wi-Fi settings.
        if (isBluetoothLock() && !isBleConnected() && isDisable) {
            view.showWifiHintDialog();
        } else if (isBluetoothLock() && !isBleConnected()) {
            requestAuth(25);
        } else {
            view.openWifiSetting();
        }
    }

    @Override
    public void refreshPasswordStatus() {
        this.view = getView();
        if (this.view == null) {
            return;
        }
        // The checks run in order: the offline text wins over the missing-status text, which in
        // turn splits by whether the lock is asleep without BLE.
        if (!checkOnline(false)) {
            view.setThreadText(ResourceUtils.getString(R.string.doorlock_userlist_thread_status_2));
        } else if (status == null) {
            if (isSleep() && !isBleConnected()) {
                view.setThreadText(ResourceUtils.getString(R.string.doorlock_mode_sleep));
            } else {
                view.setThreadText(ResourceUtils.getString(R.string.doorlock_no_status));
            }
        } else if (status.threat_pwd == 1) {
            view.setThreadText(ResourceUtils.getString(R.string.doorlock_userlist_thread_status_3));
        } else {
            view.setThreadText(ResourceUtils.getString(R.string.doorlock_userlist_thread_status_1));
        }
    }

    @Override
    public void start() {
        super.start();
        // Draws the rows from the status the constructor loaded, then the sync marks.
        refreshAll();
        refreshBasicInfo();
    }

    @Override
    protected DoorLockSafetyModel createModel(Intent intent) {
        return new DoorLockSafetyModel(intent);
    }

    @Override
    public void attachView(DoorlockSettingView view) {
        super.attachView(view);
        // Needs the view's context to be a PresenterActivity, since the cast would fail otherwise.
        commander = new SafeSettingsPresenter((PresenterActivity) view.getContext(), this);
    }

    private void refreshAll() {
        // This null check covers the helpers below, which dereference view directly.
        if ((view = getView()) == null) {
            return;
        }
        refreshPasswordStatus();
        refreshVoice();
        refreshDeviceName();
        refreshMode();
        refreshDeviceId();
        refreshMultiValidation();
        refreshAlwaysOpen();
        refreshRemoteUnlock();
        refreshPickedAlarm();
        refreshVoiceSwitch();
        view.updateEnabledState(checkOnline(false));
    }

    private void refreshBasicInfo() {
        view = getView();
        if (view == null) {
            return;
        }
        // A row shows its sync mark while the lock has not yet confirmed its attribute.
        view.setVoiceLoading(!model.isVolAttrReady());
        view.setAlwaysLoading(!model.isAoAttrReady());
        view.setVerifyLoading(!model.isMvAttrReady());
        // The second voice switch uses the same volume attribute as the voice row.
        view.setVoice2Loading(!model.isVolAttrReady());
        view.setAlarmLoading(!model.isLpaAttrReady());
        view.setThreadLoading(!model.isCpAttrReady());
    }

    private void refreshRemoteUnlock() {
        view.setRemoteChecked(status != null && status.remote_unlock == 1);
    }

    private void refreshDeviceName() {
        String name;
        int signalLevel = 0;
        // The Wi-Fi name falls back to the empty-text string when the lock is offline, has no
        // status, or has an empty wid.
        if (checkOnline(false) && status != null) {
            name = TextUtils.isEmpty(status.wid) ?
                    ResourceUtils.getString(R.string.str_global_empty_txt) : status.wid;
            // The signal icon only applies over a remote connection; otherwise the level stays 0.
            if (isRemoteConnected()) {
                signalLevel = DoorLockDialogs.getWifiIconRes(status.signal);
            }
        } else {
            name = ResourceUtils.getString(R.string.str_global_empty_txt);
        }
        view.setWifiName(name, signalLevel);
    }

    private void refreshVoiceSwitch() {
        view.setVoice2Checked(status != null && status.voice != 0);
    }

    private void refreshVoice() {
        SpLogger.logDebug("DoorLockVoice", "status:" + status);
        // A null status shows the same text as voice value 2; values outside 0 to 3 leave the text
        // unchanged.
        if (status == null) {
            view.setVoiceText(ResourceUtils.getString(R.string.doorlock_safesettings_voice_2));
        } else {
            switch (status.voice) {
                case 0:
                    view.setVoiceText(ResourceUtils.getString(R.string.doorlock_safesettings_voice_0));
                    break;
                case 1:
                    view.setVoiceText(ResourceUtils.getString(R.string.doorlock_safesettings_voice_1));
                    break;
                case 2:
                    view.setVoiceText(ResourceUtils.getString(R.string.doorlock_safesettings_voice_2));
                    break;
                case 3:
                    view.setVoiceText(ResourceUtils.getString(R.string.doorlock_safesettings_voice_3));
                    break;
            }
        }

    }

    private void refreshMode() {
        if (checkOnline(false) && status != null) {
            // Mode 1 ticks the normal row; mode 2 (power saving) and mode 0 (switching) tick the
            // saving row. Offline or without a status, the normal row stays ticked.
            if (status.mode == 2 || status.mode == 0) {
                view.setTickVisible(false);
            } else {
                view.setTickVisible(true);
            }
        } else {
            view.setTickVisible(true);
        }
    }

    private void refreshDeviceId() {
        // Shows the keep flag that DoorLockDialogs stored for this lock id.
        view.setRememberPwdChecked(DoorLockDialogs.loadKeepFlag(model.getDoorLock().id));
    }

    private void refreshMultiValidation() {
        view.setVerifyChecked(status != null && status.multi_validation == 1);
    }

    private void refreshAlwaysOpen() {
        view.setAlwaysChecked(status != null && status.always_open == 1);
    }

    private void refreshPickedAlarm() {
        view.setAlarmChecked(status != null && status.lock_picked_alarm == 1);
    }

    // Re-runs the operation that was waiting for the Bluetooth connection
    private void runPendingAction(int action) {
        // Each case calls the public entry point again, which re-runs every check now that the
        // lock is connected. Codes 22 and 24 replay with on set to true.
        switch (action) {
            case 20:
                onLockPickedAlarmChanged(pendingIndex);
                break;
            case 21:
                onThreatPasswordClick();
                break;
            case 22:
                onAlwaysOpenChanged(true, pendingIndex);
                break;
            case 23:
                toggleVoice();
                break;
            case 24:
                setMultiValidation(true, pendingIndex);
                break;
            case 25:
                confirmDisable(false);
                break;
            case 26:
                onRemoteOpenClick(pendingOn, pendingIndex);
                break;
        }
    }

    // Restores the switches when the Bluetooth connection was not made
    private void refreshOnAuthDenied(int action) {
        // Codes 21, 25 and 26 have no switch to restore, so they have no case here.
        switch (action) {
            case 20:
                refreshPickedAlarm();
                break;
            case 22:
                refreshAlwaysOpen();
                break;
            case 23:
                if (hasLockInfo())
                    refreshVoiceSwitch();
                break;
            case 24:
                refreshMultiValidation();
                break;
        }
    }

    /**
     * Registers the listener before connecting so the connect result always reaches this action
     * code. Codes 20 to 26 must match the cases in runPendingAction and refreshOnAuthDenied. Only
     * code 25 passes true as the last connect argument.
     */
    private void requestAuth(final int action) {
        BluetoothLockConnectHelper.getInstance().setListener(new OnToggleListener() {
            @Override
            public void onToggled(boolean on) {
                if (on)
                    runPendingAction(action);
                else
                    refreshOnAuthDenied(action);
            }
        });
        // Uses the cached view, which is non-null because every caller returns early on a null
        // view.
        BluetoothLockConnectHelper.getInstance().connect((Activity) view.getContext(), model.getDoorLock(),
                action == 25);
    }

    private boolean canOperate() {
        // A sleeping non-Bluetooth lock gets a dialog, not a toast. Because checkOnline counts
        // sleep as online, that case reaches this point.
        if (!isBluetoothLock() && isSleep()) {
            view.showDialog();
            return false;
        }
        // Status checks run only after the null check. Each refusal shows its own message and
        // returns false, so callers only need to restore their switch.
        if (status == null) {
            view.showToast(R.string.doorlock_safesettings_no_status);
            return false;
        } else if (status.freeze == 1) {
            view.showToast(R.string.doorlock_already_freezed);
            return false;
        } else if (status.mode == 0) {
            view.showToast(R.string.doorlock_mode_switching_toast);
            return false;
        } else if (status.mode == 2) {
            view.showToast(R.string.doorlock_mode_conversation_cannot_exc);
            return false;
        }
        return true;
    }

    private boolean checkOnline(boolean toast) {
        // Sleep counts as online so that canOperate can handle a sleeping lock itself; toast is
        // false for silent redraws.
        boolean online = (isBleConnected() || isRemoteConnected() || isSleep());
        if (!online && toast) {
            view.showMessage(ResourceUtils.getString(R.string.device_offline));
        }
        return online;
    }
}
