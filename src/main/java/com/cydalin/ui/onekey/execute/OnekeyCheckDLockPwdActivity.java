/*
 * Asks the user for a door lock password and checks it before returning the lock user and password
 * to the calling screen. The lock comes from the "deviceId" extra and the app user from "userId".
 * Each entered password goes through these steps: a connectivity check, a check on the cached
 * real-time status, a lookup of the lock user bound to the app user (skipped once done or when the
 * lock ignores lock ids), local permission checks, and finally the lock's own password
 * verification. The permission flags and privilegeId are shared state, filled by the user lookup
 * and read by verifyPassword. Every failure goes through showErrorByCode, which resets the input.
 * A successful check ends with RESULT_OK carrying "doorlock_cur_user_id" and "pwd".
 */
package com.cydalin.ui.onekey.execute;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.base.BasePresenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.AutoDoorLock;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.RemoteDoorLock;
import com.cydalin.spotmau.dev.door.bean.DlockUserInfo;
import com.cydalin.spotmau.dev.door.bean.DlockUserPrivilegeInfo;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.dev.door.manager.DoorlockManager;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.doorlock.bean.DoorlockSettingType;
import com.cydalin.ui.doorlock.view.CustomGridPasswordView;
import com.cydalin.ui.doorlock.view.DoorlockInputPwdView;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.CustomTitlebar;

import java.util.ArrayList;

public class OnekeyCheckDLockPwdActivity extends BaseActivity {
    private DoorlockInputPwdView pwdInputView;
    private DoorLock doorLock;
    private String inputPassword;
    /**
     * App user id from the intent, -1 when the extra is missing. It is matched against each lock
     * user's bound id to find privilegeId.
     */
    private int userId;
    private int privilegeId;
    /**
     * These flags start true, so a lock that skips the user lookup goes straight to the lock's own
     * password check with privilegeId still 0.
     */
    private boolean remoteUnlockAllowed = true;
    private boolean hasPassword = true;
    /**
     * Set false after a successful user lookup, so later attempts reuse the cached privilege data.
     * It is set true again on return from the settings page (request 1001).
     */
    private boolean needUserCheck = true;
    private boolean passwordEnabled = true;
    /**
     * Can stay null if the lock has no cached status and the async query has not answered yet. In
     * that case the status checks in onPasswordEntered are skipped.
     */
    private DoorLockStatus realTimeStatus;

    private void openLockSettings() {
        // open the lock's settings page so remote unlocking can be configured
        AppNavigator.openDoorlockInfo(this, this.doorLock.id, DoorlockSettingType.from_config.ordinal(), "", 1001);
    }

    private void verifyPassword(String password) {
        // The three local checks use the codes 5001 to 5003. These codes are never returned by the
        // lock; showErrorByCode maps them to local messages.
        if (!remoteUnlockAllowed) {
            showErrorByCode(5001);// 未开启远程开锁
            return;
        } else if (!hasPassword) {
            showErrorByCode(5002);// 无绑定密码
            return;
        } else if (!passwordEnabled) {
            showErrorByCode(5003);// 密码未启用
            return;
        }

        doorLock.verifyPassword(privilegeId, password, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int i, String s) {
                // Loading is dismissed only on success here. On failure, showErrorByCode dismisses
                // it. The string the lock returns is what gets passed back as "pwd".
                if (i == 200) {
                    dismissLoading();
                    inputPassword = s;
                    finishWithResult(true);
                } else {
                    showErrorByCode(i);
                }
            }
        });
    }

    private void onPasswordEntered(final String password) {
        // 首先判断有没有断网/互斥
        if (!doorLock.isRemoteConnected()) {
            showMessage(R.string.device_offline);
            return;
        }

        // 再判断是不是在设置过程中
        if (realTimeStatus != null) {
            // A status value leads to its message here only when the status is known. Mode 2 shows
            // the power-saving message, mode 0 shows the mode-switching message, and freeze 1
            // shows the frozen message. The first check that matches wins.
            if (realTimeStatus.mode == 2) {
                showMessage(ResourceUtils.getString(R.string.dlock_err_save_power));
                return;
            } else if (realTimeStatus.mode == 0) {
                showMessage(ResourceUtils.getString(R.string.doorlock_mode_switching_toast));
                return;
            } else if (realTimeStatus.freeze == 1) {
                showMessage(R.string.doorlock_already_freezed);
                return;
            }
        }

        // Loading is shown only after the quick local checks pass, so early rejections never leave
        // a spinner on screen.
        showLoading(ResourceUtils.getString(R.string.doorlock_uservalidate_ing));

        // Locks that support ignoring the lock id skip the user lookup and go straight to
        // verification with the default flags.
        if (needUserCheck && !doorLock.isSupportIgnoreLockId()) {
            checkUserPrivilege(password);
        } else {
            verifyPassword(password);
        }
    }

    private boolean loadDoorLock() {
        String deviceId = getIntent().getStringExtra("deviceId");
        userId = getIntent().getIntExtra("userId", -1);

        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);

        if (device == null || !(device instanceof DoorLock)) {
            return false;
        }

        doorLock = (DoorLock) device;
        // If no cached status can be turned into a DoorLockStatus, a live query is started. Its
        // result arrives later and fills realTimeStatus only on code 200. The method returns true
        // at once, without waiting for the query.
        realTimeStatus = (DoorLockStatus) doorLock.transformRealTimeStatus(doorLock.getRealTimeStatus());
        if (realTimeStatus == null) {
            doorLock.queryRealTimeStatusPayloadNow(new ResultCallback<JsonPayload2>() {
                @Override
                public void onResultCallback(int errcode, JsonPayload2 result) {
                    if (errcode == 200)
                        realTimeStatus = (DoorLockStatus) result;
                }
            });
        }

        return true;
    }

    private void checkUserPrivilege(final String password) {
        // Automatic locks match users by the numeric bind_user_id. When the status is unknown,
        // remote unlock counts as allowed, and any password count above 0 counts as having a
        // password.
        if (doorLock instanceof AutoDoorLock) {
            DoorlockManager.getInstance().getLockUserList(null, ((AutoDoorLock) doorLock).id, new ResultCallback<ArrayList<DlockUserInfo>>() {
                @Override
                public void onResultCallback(int code, ArrayList<DlockUserInfo> value) {
                    if (code == 200 && value != null && !value.isEmpty()) {
                        for (DlockUserInfo privil : value) {
                            if (privil.bind_user_id == userId) {
                                privilegeId = privil.user_id;
                                remoteUnlockAllowed = realTimeStatus == null || realTimeStatus.remote_unlock == 1;
                                hasPassword = privil.pwd_count > 0;
                                passwordEnabled = true;
                                needUserCheck = false;
                                verifyPassword(password);
                                return;
                            }
                        }
                    }
                    // Reached when nothing matched. If the request succeeded but no user was
                    // bound, the code is 5004. If the request failed, the code is 5005.
                    if (code == 200)
                        showErrorByCode(5004);// 绑定信息为空
                    else
                        showErrorByCode(5005);// 绑定信息错误
                }
            });
        } else if (doorLock instanceof RemoteDoorLock) {
            DoorlockManager.getInstance().getUserPrivileges(null, ((RemoteDoorLock) doorLock).id, new ResultCallback<ArrayList<DlockUserPrivilegeInfo>>() {
                @Override
                public void onResultCallback(int code, ArrayList<DlockUserPrivilegeInfo> value) {
                    if (code == 200 && value != null && !value.isEmpty()) {
                        for (DlockUserPrivilegeInfo privil : value) {
                            // Remote locks store the user id as text. For example, userId 42
                            // matches only the string "42"; an empty or null id never matches.
                            if (!TextUtils.isEmpty(privil.user_id) && privil.user_id.equals("" + userId)) {
                                privilegeId = privil.privil_id;
                                remoteUnlockAllowed = privil.remote_unlock;
                                hasPassword = privil.pwd_id != null && !privil.pwd_id.isEmpty();
                                passwordEnabled = privil.enable;
                                needUserCheck = false;
                                verifyPassword(password);
                                return;
                            }
                        }
                    }
                    if (code == 200)
                        showErrorByCode(5004);// 绑定信息为空
                    else
                        showErrorByCode(5005);// 绑定信息错误
                }
            });
        }
    }

    private void showRemoteUnlockDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(ResourceUtils.getString(R.string.onekey_check_open_remote_unlocking));
        dialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel), ResourceUtils.getString(R.string.onekey_check_button_set));
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttontype, CustomDialog dialog) {
                switch (buttontype) {
                    // There is no break, so choosing "set" opens the settings page and then falls
                    // through to cancel the dialog, just like "cancel".
                    case rightButton:
                        // 跳转到详情页去配置远程开锁
                        openLockSettings();
                    case leftButton:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    private void finishWithResult(boolean success) {
        if (!success) {
            finish();
        }
        Intent intent = new Intent();
        intent.putExtra("doorlock_cur_user_id", privilegeId);
        intent.putExtra("pwd", inputPassword);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showErrorByCode(int code) {
        // Every error clears the stored password and the typed digits, and it dismisses loading
        // before the message appears, so the user can type again at once.
        inputPassword = null;
        pwdInputView.clearPassword();
        dismissLoading();
        switch (code) {
            case 501:
                showMessage(ResourceUtils.getString(R.string.dev_err_running));
                break;
            case 502:
                showMessage(ResourceUtils.getString(R.string.dlock_err_save_power));
                break;
            case 515:
                showMessage(ResourceUtils.getString(R.string.doorlock_already_freezed));
                break;
            case 518:
                showMessage(ResourceUtils.getString(R.string.dlock_err_unlocking_pwd_err));
                break;
            case 1000:
                showMessage(ResourceUtils.getString(R.string.dev_err_dev_timeout));
                break;
            case 5001:
                // For RemoteDoorLock the missing remote-unlock permission gets only a toast. Other
                // locks get a dialog that offers a jump to their settings page.
                if (doorLock instanceof RemoteDoorLock) {
                    // 远端锁未启用，给个简单提示就行了
                    showMessage(R.string.onekey_check_open_remote_unlocking);
                } else {
                    showRemoteUnlockDialog();
                }
                break;
            case 5002:
                showMessage(R.string.onekey_check_no_pwd);
                break;
            case 5003:
                showMessage(R.string.onekey_check_pwd_519);
                break;
            case 5004:
                showMessage(R.string.onekey_check_bind_empty);
                break;
            case 5005:
                showMessage(R.string.onekey_check_bind_err);
                break;
            // Any code not listed here, including unmapped lock errors, shows the generic
            // unlock-password error.
            default:
                showMessage(ResourceUtils.getString(R.string.dlock_err_unlocking_pwd_err));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                // The cached status is read again because settings may have changed while the
                // settings page was open.
                realTimeStatus = (DoorLockStatus) doorLock.transformRealTimeStatus(doorLock.getRealTimeStatus());
                needUserCheck = true; // 从个人设置页面过来，需要重新检测远程开锁等设置
                break;
        }
    }

    @Override
    public void bindViews() {
        // Without a valid DoorLock the screen closes before any view is bound, so the listeners
        // below can rely on doorLock being set.
        if (!loadDoorLock()) {
            finish();
            return;
        }

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.tb_onekey_checkpwd_title);
        titlebar.showBackAndTitle(ResourceUtils.getString(R.string.onekey_check_pwd_title));
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View v) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
        pwdInputView = (DoorlockInputPwdView) findViewById(R.id.dp_onekey_checkpwd_input);
        pwdInputView.setOnPasswordChangeListListener(new CustomGridPasswordView.PasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String password) {
                onPasswordEntered(password);
            }
        });
        // The second hint is left out for locks that ignore the lock id, because those locks skip
        // the bound-user lookup.
        pwdInputView.setHints(ResourceUtils.getString(R.string.onekey_check_pwd_hint_1), doorLock.isSupportIgnoreLockId() ? null : ResourceUtils.getString(R.string.onekey_check_pwd_hint_2));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_check_pwd;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
