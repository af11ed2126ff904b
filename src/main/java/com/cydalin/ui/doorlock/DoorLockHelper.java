/*
 * Helpers for the door lock unlock flow: a password dialog feeds a verification fragment, and its
 * result either shows an "opened" dialog or a toast. showInputPwdDialog links the steps.
 * createVerifyFragment builds the fragment that checks the password. showDoorOpenDialog gives the
 * success message. getUnlockErrorMessage turns numeric lock error codes into localized strings.
 * The activity passed in must be a BaseActivity, because both dialogs are shown through its
 * support fragment manager.
 */
package com.cydalin.ui.doorlock;

import android.app.Activity;
import android.content.Context;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.doorlock.dialog.PasswordInputDialog;
import com.cydalin.ui.smartdoor.fragment.DoorUnlockingFragment;
import com.cydalin.ui.view.CustomDialog;

public class DoorLockHelper {
    /**
     * Builds the verifying fragment for the device and password and attaches the callback, but
     * does not show it, so the caller chooses the fragment manager and tag.
     */
    public static DoorUnlockingFragment createVerifyFragment(final String devId, String pwd, final ResultCallback<String> callback) {
        DoorUnlockingFragment smartDoorUnlockingFragment = DoorUnlockingFragment.newInstance(devId, pwd);
        smartDoorUnlockingFragment.setResultCallback(callback);
        return smartDoorUnlockingFragment;
    }

    /**
     * Shows the password dialog and returns it at once; everything after that runs from callbacks
     * once the user submits a password.
     */
    public static PasswordInputDialog showInputPwdDialog(final Activity activity, final String devId) {
        PasswordInputDialog dialog = PasswordInputDialog.newInstance(devId);
        dialog.setCallback(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String object) {
                createVerifyFragment(devId, object, new ResultCallback<String>() {
                    @Override
                    public void onResultCallback(int status, String object) {
                        // Status 200 counts as success; for any other status, the object string
                        // from the verifier is shown as the toast text.
                        if (status == 200) {
                            showDoorOpenDialog(activity);
                        } else {
                            ToastUtil.showShort(activity, object);
                        }
                    }
                }).showDialog(((BaseActivity) activity).getSupportFragmentManager(), "SmartDoorUnlockingFragment");
            }
        });
        // The cast throws ClassCastException if the activity is not a BaseActivity.
        dialog.showDialog(((BaseActivity) activity).getSupportFragmentManager(), "SmartDoorInputPwdDialog");
        return dialog;
    }

    /**
     * Maps an unlock error code to a localized message, and any code not listed falls to the
     * unknown-error string. Several codes share a message: 11001 and 1000 both return
     * dev_err_dev_timeout, 4624, 4623 and 4612 all return the password-error text, and 405 and 505
     * both return the not-bound text.
     */
    public static String getUnlockErrorMessage(int errorcode) {
        switch (errorcode) {
            case 11000://设备正忙
                return ResourceUtils.getString(R.string.dev_err_running);
            case 11001://操作超时
                return ResourceUtils.getString(R.string.dev_err_dev_timeout);
            case 1000://设备超时没有返回结果
                return ResourceUtils.getString(R.string.dev_err_dev_timeout);
            case 11002://设备离线
                return ResourceUtils.getString(R.string.dev_err_offline);
            case 4600://门锁被冻结
                return ResourceUtils.getString(R.string.sm_unlocking_err_freezed);
            case 4601://门锁为保护模式（输入密码几次被锁住）
                return ResourceUtils.getString(R.string.dlock_err_save_power);
            case 4602://管理员密码错误
                return ResourceUtils.getString(R.string.dlock_err_admin_pwd_err);
            case 4621://周期权限无效
                return ResourceUtils.getString(R.string.sm_unlocking_err_privilege_unenable);
            case 4622://时限权限无效
                return ResourceUtils.getString(R.string.sm_unlocking_err_privilege_invalid);
            case 4624://密码错误
            case 4623://密码错误
            // 4612 falls through with 4623 and 4624, so it gets the same password-error message.
            case 4612:
                return ResourceUtils.getString(R.string.doorlock_unlocking_err_pwderr);
            case 4604://权限满了
                return ResourceUtils.getString(R.string.dlock_err_privil_full);
            case 4603://权限重复
                return ResourceUtils.getString(R.string.dlock_err_privil_repetition);
            case 4611://密码满了
                return ResourceUtils.getString(R.string.dlock_err_pwd_full);
            case 4610://密码重复
                return ResourceUtils.getString(R.string.dlock_err_pwd_repetition);
            case 4605://没有密码
                return ResourceUtils.getString(R.string.doorlock_unlocking_err_nopwd);
            case 4619://反锁时禁止开门
                return ResourceUtils.getString(R.string.doorlock_unlocking_err_back_locking);
            case 405://门锁未添加到设备库
            // 505 falls through to the same message as 405.
            case 505:
                return ResourceUtils.getString(R.string.dlock_not_bind_doorlock);
            case 11005://用户操作超时
                return ResourceUtils.getString(R.string.dev_err_user_timeout);
            case 4620://门锁不支持远程开始
                return ResourceUtils.getString(R.string.sm_not_remote_unlock);
            case 11006://电量低
                return ResourceUtils.getString(R.string.dev_err_low_power);
            default://未知错误
                return ResourceUtils.getString(R.string.sm_unlocking_err_unknow);
        }
    }

    /**
     * 弹出智能门锁打开弹出窗
     */
    public static void showDoorOpenDialog(Context context) {
        // The dialog is not cancelable, so back or an outside tap cannot close it; only its button
        // can.
        CustomDialog unlockDialog = new CustomDialog(context);
        unlockDialog.setCancelable(false);
        unlockDialog.useSingleButtonLayout();
        unlockDialog.setMessageRes(R.string.sm_door_open_hint);
        // The left text is empty because the single-button layout uses only the confirm text.
        unlockDialog.setButtonTexts("", ResourceUtils.getString(R.string.common_ok));
        unlockDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // Every button type closes the dialog, since it only confirms and takes no action.
                dialog.cancel();
            }
        });
        unlockDialog.show();
    }
}
