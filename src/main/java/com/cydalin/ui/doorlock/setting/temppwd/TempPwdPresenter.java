/*
 * Drives the temporary-password screen, relaying between the view and SettingModel. In start it
 * registers itself as the model's listener and shows the remaining count from the cache. On a
 * request it shows an alert or a confirm dialog, or starts a sync, depending on the BLE link, a
 * per-user alert flag and whether passwords already exist. Sync and clear results come back
 * through onError and onStateChanged, which update the status text and the count.
 */
package com.cydalin.ui.doorlock.setting.temppwd;

import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.util.JsonConfig;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.base.BasePresenter;
import com.cydalin.ui.share.ShareListFragment;
import app.component.AppServices;

import java.util.List;

public class TempPwdPresenter extends BasePresenter<SettingModel, SettingView> implements TempPwdContract, SettingModel.SettingModelListener, ShareListFragment.ShareCloseListener {

    DoorLockV4 device;
    /**
     * Taken from the model at construction and replaced on each status change; read by
     * getFreezeState.
     */
    private DoorLockStatus lockInfo;
    private SettingView screen;
    /**
     * Last password fetched; cleared in onClose.
     */
    String tempPassword;

    /**
     * True when the cache holds at least one entry for the current user and device.
     */
    private boolean hasTempPassword() {
        int userID = SettingModel.getUserId();
        int count = model.getCount(userID, device.id);
        return count > 0;
    }

    /**
     * Key for the per-user alert flag. It is "none" when there is no user or the id is not
     * positive, so all such cases share one flag.
     */
    private String getUserIdText() {
        User user = AppServices.getComponents().getUserManager().getUser();
        if (user != null && user.user_id > 0) {
            return String.valueOf(user.user_id);
        }

        return "none";
    }

    /**
     * Defaults to true, so the alert keeps showing until dismissTempPwdAlert stores false for this
     * user.
     */
    private boolean shouldShowAlert() {
        JsonConfig config = JsonConfig.getInstance("TEMP_PWD_ALERT");
        return config.getBoolean(getUserIdText(), true);
    }

    private void generateTempPassword() {
        screen = getView();
        if (screen == null) {
            return;
        }

        // The countdown starts before the sync, whose reply arrives later through onError.
        screen.showCountdown(5);
        int userId = SettingModel.getUserId();
        model.syncDoorUsers(device, userId, device.id);
    }

    @Override
    public void dismissTempPwdAlert() {
        // Stores false under the current user's key, so from then on shouldShowAlert returns false
        // for that user.
        JsonConfig config = JsonConfig.getInstance("TEMP_PWD_ALERT");
        config.putBoolean(getUserIdText(), false);
        config.save();
    }

    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> list) {
        super.onStatusChanged(status, list);
        lockInfo = status;
    }

    /**
     * Returns -1 when no status is known, -2 when freeze equals 1, and 0 for any other freeze
     * value.
     */
    @Override
    public int getFreezeState() {
        if (lockInfo == null) {
            return -1;
        }

        if (lockInfo.freeze == 1) {
            return -2;
        }

        return 0;
    }

    @Override
    public int getNumber() {
        int userId = SettingModel.getUserId();
        return model.getCount(userId, device.id);
    }

    /**
     * Deletes the entry last fetched, then shows the new count; for example, 3 cached entries
     * leave 2 shown.
     */
    @Override
    public void onClose() {
        screen = getView();
        if (screen == null) {
            return;
        }

        int userId = SettingModel.getUserId();
        model.releaseKey(userId, device.id);
        tempPassword = null;

        int count = model.getCount(userId, device.id);
        screen.showRemaining(count, false);
        screen.refreshView();
    }

    public TempPwdPresenter(Intent intent) {
        super(intent);
        // model is read right after super(intent), so it must already exist here. The cast fails
        // if the lock is not a DoorLockV4.
        device = DoorLockV4.class.cast(model.getDoorLock());
        lockInfo = model.getLockInfo();
    }

    @Override
    public void start() {
        screen = getView();
        if (screen == null) {
            return;
        }

        // Must run before lockDevice, because the model calls the listener there without a null
        // check.
        model.setPresenter((SettingModel.SettingModelListener) this);
        // Both branches show a count; without an attached view or cached entries, 0 is shown.
        if (isViewAttached() && hasTempPassword()) {
            int userId = SettingModel.getUserId();
            int count = model.getCount(userId, device.id);
            screen.showRemaining(count, false);
        } else {
            screen.showRemaining(0, false);
        }
    }

    @Override
    public String getTempPassword() {
        int userId = SettingModel.getUserId();
        tempPassword = model.fetchPassword(userId, device.id);
        return tempPassword;
    }

    @Override
    protected SettingModel createModel(Intent intent) {
        return new SettingModel(intent);
    }

    @Override
    public void saveTempPassword(boolean hasTempPwd, String saccount) {
        screen = getView();
        if (screen == null) {
            return;
        }

        int userId = SettingModel.getUserId();
        // With hasTempPwd true, every entry and the key are removed; otherwise only the entry
        // matching saccount is removed.
        model.updatePassword(hasTempPwd, saccount, userId, device.id);
    }

    @Override
    public void onError(int result) {
        screen = getView();
        if (screen == null) {
            return;
        }

        screen.hideLoading();
        // Sync result: status 1 on 200 and 2 otherwise. The count is read afterwards, so it
        // reflects what the sync wrote.
        screen.setStatusText(200 == result ? 1 : 2);

        int userId = SettingModel.getUserId();
        int count = model.getCount(userId, device.id);
        screen.showRemaining(count, false);
    }

    @Override
    public void lockDevice(boolean hasTempPwd, boolean arg1) {
        screen = getView();
        if (screen == null) {
            return;
        }

        // Neither argument is read. Passing true makes onStateChanged handle the result.
        model.setRemoteState(device, true);
    }

    @Override
    public void handleTempPwdCheck(String tag, boolean state) {
        screen = getView();
        if (screen == null) {
            return;
        }

        // With BLE, a pending alert takes priority; otherwise existing passwords bring up a
        // confirm dialog and no passwords start a sync. Without BLE, the status becomes -1 if
        // passwords exist, and the prompt is shown in both cases.
        boolean BLEConnected = isBleConnected();
        if (BLEConnected) {
            boolean should = shouldShowAlert();
            if (should) {
                screen.showAlertDialog();
                return;
            }

            if (state) {
                screen.showConfirmDialog();
            } else {
                generateTempPassword();
                return;
            }
        } else {
            if (state) {
                screen.setStatusText(-1);
            }
            screen.showPrompt(false, null);
        }
    }

    @Override
    public String formatTip(String s, String tag) {
        String name = model.getUserName();
        TextUtils.isEmpty(name);
        // The format arguments fill s in order: user name, family name, device name, tag. For
        // example, "%s %s %s %s" joins all four.
        return String.format(s, name, FamilyStorage.getFamilyName(), device.name, tag);
    }

    @Override
    public void onStateChanged(int mode, boolean state) {
        screen = getView();
        if (screen == null) {
            return;
        }

        // Only state true is handled, with status 3 on 200 and 4 otherwise. When the clear
        // succeeds and no cached entries remain, the stored key is deleted too.
        if (state) {
            screen.hideLoading();
            screen.setStatusText(200 == mode ? 3 : 4);

            if (200 == mode) {
                int userId = SettingModel.getUserId();
                int count = model.getCount(userId, device.id);

                if (count == 0) {
                    userId = SettingModel.getUserId();
                    model.resetToken(userId, device.id, device);
                }

                screen.showRemaining(count, false);
            }
        }
    }
}
