/*
 * Gathers static helpers for the smart door lock screens: the remote unlock flow, unlock state
 * saved on the phone, and builders for confirmation dialogs and bottom popup menus. Unlocking runs
 * from showUnlockFlow through checkCanUnlock/getUnlockBlockReason to either a password prompt or
 * showUnlockDialog. Each result from UnlockingFragment passes through resetPasswordIfNeeded, and
 * success results also go through getUnlockResultMessage; these can save the entered password or
 * clear the saved one, and a cleared password restarts the flow so the user is asked again. The
 * saved password and its keep flag live in a per-user SharedPreferences file named "dlock_" plus
 * the current user id, under the keys "<deviceId>_open" and "<deviceId>_keep". The WiFi tip times
 * live in one file shared by all users.
 */
package com.cydalin.ui.doorlock.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.door.DoorLockV4;
import com.cydalin.spotmau.dev.door.RemoteDoorLock;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.dlock.PasswordInputDialog;
import com.cydalin.ui.doorlock.interfaces.OnPopwindowClickListener;
import com.cydalin.ui.doorlock.setting.DlockSetWiFiActivity;
import com.cydalin.ui.unlock.UnlockingFragment;
import com.cydalin.ui.usr.utils.BottomListPopupWindow;
import com.cydalin.ui.view.CustomDialog;
import app.component.AppServices;

/**
 * 智能门锁非Activity内相关弹出框类
 */
public class DoorLockDialogs {

    /**
     * 保存“将解锁密码保存到手机”勾选状态，全局统一的保存配置文件
     * @param always 勾选状态
     */
    public static void saveKeepFlag(String deviceId, boolean always) {
        // The keep flag is scoped per logged-in user because the file name includes the current
        // user id, so switching accounts gives each user a separate set of flags.
        UserComponent userComponent = AppServices.getComponents().getUserManager();
        SharedPreferences preferences = App.getInstance().getApplication().getSharedPreferences("dlock_" + userComponent.getCurrentUserId(), Context.MODE_PRIVATE);
        if (preferences != null) {
            // commit() writes synchronously, so a loadKeepFlag call made right after this returns
            // the new value.
            preferences.edit().putBoolean(deviceId + "_keep", always).commit();
        }
    }

    /**
     * 保存解锁密码到本地配置文件
     * @param deviceId 智能门锁设备ID
     * @param psw 解锁密码
     */
    public static void saveOpenPassword(String deviceId, String psw) {
        UserComponent userComponent = AppServices.getComponents().getUserManager();
        SharedPreferences preferences = App.getInstance().getApplication().getSharedPreferences("dlock_" + userComponent.getCurrentUserId(), Context.MODE_PRIVATE);
        if (preferences != null) {
            // Passing null for psw removes the "<deviceId>_open" entry, because SharedPreferences
            // treats a null string as a remove. The reset paths below use this so that
            // loadOpenPassword then returns null.
            preferences.edit().putString(deviceId + "_open", psw).commit();
        }
    }

    /**
     * 读取密码并解锁
     * @param activity Activity
     * @param deviceId 智能门锁设备ID
     * @return 用于控制弹出框生命周期的DialogFragment
     */
    public static DialogFragment showUnlockFlow(Activity activity, String deviceId) {
        // The precondition check shows its own message on the activity, so a null return here
        // means the user has already been told why.
        if (!checkCanUnlock(activity, deviceId)) {
            return null;
        }

        // The user is prompted when either "keep password" is off or no password is stored; the
        // stored password is used only when both are set. The returned DialogFragment is the
        // prompt in the first case and the unlock dialog in the second.
        if (!loadKeepFlag(deviceId) || StringUtils.isEmpty(loadOpenPassword(deviceId))) {
            return showPwdDialogForDevice(activity, DeviceCenter.getInstance().getDevice(deviceId), new ResultCallback<String>() {
                @Override
                public void onResultCallback(int code, String data) {
                    // The result code is ignored; whatever string the prompt hands back is sent
                    // straight to the unlock dialog as the password.
                    showUnlockDialog(activity, deviceId, data);
                }
            });
        } else {
            //密码已配置
            return showUnlockDialog(activity, deviceId, loadOpenPassword(deviceId));
        }
    }

    /**
     * 是否去配置WIFI,上次提示时间距现在超过24小时
     *
     * @param deviceId
     * @return
     */
    public static boolean shouldShowWifiTip(String deviceId) {
        // Holds one timestamp per device in milliseconds, keyed by the bare device id. A device
        // with no entry reads -1, which means the tip was never shown.
        SharedPreferences preferences = App.getInstance().getApplication().getSharedPreferences("dlock_wifitime", Context.MODE_PRIVATE);
        long lasttime = -1l;
        if (preferences != null) {
            lasttime = preferences.getLong(deviceId, -1l);
        }
        if (lasttime == -1l) {
            return true;
        }
        long now = System.currentTimeMillis();
        // The window is 24*60*60*1000 = 86,400,000 ms. For example, a tip saved 10 hours ago gives
        // diff 36,000,000, which is below the limit, so the result is false; after exactly 24
        // hours the result is true.
        long diff = now - lasttime;
        //大于24小时
        return !(diff < 24 * 60 * 60 * 1000l);
    }

    /**
     * 设置系统全局的WiFi配置提示时间
     *
     * @param lasttime
     * @param deviceId
     */
    public static void saveWifiTime(long lasttime, String deviceId) {
        SharedPreferences preferences = App.getInstance().getApplication().getSharedPreferences("dlock_wifitime", Context.MODE_PRIVATE);
        if (preferences != null) {
            // Callers pass the time the tip was shown; shouldShowWifiTip measures the 24-hour
            // window from this value.
            preferences.edit().putLong(deviceId, lasttime).commit();
        }
    }

    /**
     * 检查用户是否可以操作智能门锁
     *
     * @param activity
     * @param deviceId
     * @return true:可以解锁 false:不能解锁
     */
    public static boolean checkCanUnlock(Activity activity, String deviceId) {
        // Any non-empty reason blocks the unlock; a null from getUnlockBlockReason means every
        // check passed.
        String error = getUnlockBlockReason(deviceId);
        if (!TextUtils.isEmpty(error)) {
            // The activity must be a BaseActivity or the cast throws. A null activity still blocks
            // the unlock, but no message is shown.
            if (activity != null) {
                ((BaseActivity) activity).showMessage(error);
            }
            return false;
        }
        return true;
    }

    /**
     * 检测阻止解锁原因
     * @param deviceId 设备Id
     * @return 阻止解锁原因
     */
    public static String getUnlockBlockReason(String deviceId) {
        // Checks are ordered so that the first failing one decides the message. Device type comes
        // first, then connectivity, then the lock's reported status.
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
        // A missing device (null) also fails this instanceof test, so every later step can rely on
        // a non-null DoorLock.
        if (!(device instanceof DoorLock)) {
            return ResourceUtils.getString(R.string.global_invalid_device);
        }

        // Remote-only links are accepted: when BLE is down but the remote link is up, neither
        // branch returns and the status checks run.
        if (!device.isBLEConnected()) {
            if (device.isSleep()) {
                return ResourceUtils.getString(R.string.doorlock_unlocking_err_sleep);
            } else if (!device.isRemoteConnected()) {
                return ResourceUtils.getString(R.string.device_offline);
            }
        }

        DoorLockStatus status = (DoorLockStatus) device.transformRealTimeStatus(device.getRealTimeStatus());
        // Without a real-time status snapshot no mode or lock flags can be checked, so the unlock
        // is refused.
        if (status == null) {
            return ResourceUtils.getString(R.string.home_dev_no_status);
        }

        //V4智能锁不判断模式和远程解锁权限
        if (device instanceof DoorLockV4) {
            // V4 locks check only always-open, frozen, already-open and any non-zero
            // multi_validation, in that order.
            if (status.always_open == 1) {
                return ResourceUtils.getString(R.string.doorlock_alwaysopen_nounlock);
            }
            if (status.freeze == 1) {
                return ResourceUtils.getString(R.string.doorlock_unlocking_err_freezed);
            }
            if (status.lock_state == 1) {
                return ResourceUtils.getString(R.string.doorlock_already_open);
            }
            if (status.multi_validation != 0) {
                return ResourceUtils.getString(R.string.doorlock_multi_validation_enable);
            }
        } else {
            // For other locks, mode 2 and mode 0 are rejected before any other flag is read.
            if (status.mode == 2) {
                return ResourceUtils.getString(R.string.doorlock_mode_conversation_cannot_exc);
            }

            if (status.mode == 0) {
                return ResourceUtils.getString(R.string.doorlock_mode_switching_toast);
            }

            DoorLock doorDevice = (DoorLock) device;
            // Products matched by isProduct2005Or2006 skip the always-open and
            // remote-unlock-permission checks but are the only ones blocked by multi_validation ==
            // 1.
            if (!doorDevice.isProduct2005Or2006() && status.always_open == 1) {
                return ResourceUtils.getString(R.string.doorlock_alwaysopen_nounlock);
            }

            if (status.freeze == 1) {
                return ResourceUtils.getString(R.string.doorlock_unlocking_err_freezed);
            }

            if (!doorDevice.isProduct2005Or2006() && status.remote_unlock != 1) {
                return ResourceUtils.getString(R.string.doorlock_not_remote_unlock);
            }

            if (status.lock_state == 1) {
                return ResourceUtils.getString(R.string.doorlock_already_open);
            }

            if (doorDevice.isProduct2005Or2006() && status.multi_validation == 1) {
                return ResourceUtils.getString(R.string.doorlock_multi_validation_enable);
            }
        }

        return null;
    }

    /**
     * 弹出验证密码输入框
     * @param activity activity
     * @param device 设备
     * @param callback 结果回调，回传的字符串即为密码
     * @return PasswordInputDialog
     */
    @Deprecated
    public static PasswordInputDialog showPwdDialogForDevice(Activity activity, DeviceBase device, ResultCallback<String> callback) {
        // Delegates using the device's id; in showUnlockFlow, checkCanUnlock has already ensured
        // the device exists before this is reached.
        return showPwdDialog(activity, device.id, callback);
    }

    /**
     * 弹出验证密码输入框
     * @param activity activity
     * @param callback 结果回调，回传的字符串即为密码
     * @return PasswordInputDialog
     */
    public static PasswordInputDialog showPwdDialog(Activity activity, String deviceId, ResultCallback<String> callback) {
        PasswordInputDialog dialog = PasswordInputDialog.newInstance(deviceId);
        dialog.setResultCallback(callback);

        // The activity must be a FragmentActivity for the cast. The dialog is shown under the tag
        // "InputPwdDialog" and returned so the caller can dismiss it.
        dialog.showDialog(((FragmentActivity)activity).getSupportFragmentManager(), "InputPwdDialog");
        return dialog;
    }

    /**
     * 读取遥控密码信息
     *
     * @param deviceId 设备id
     * @return 遥控密码
     */
    public static String loadOpenPassword(String deviceId) {
        UserComponent userComponent = AppServices.getComponents().getUserManager();
        SharedPreferences preferences = App.getInstance().getApplication().getSharedPreferences("dlock_" + userComponent.getCurrentUserId(), Context.MODE_PRIVATE);
        if (preferences != null) {
            // Returns null both when nothing was saved and after a reset has removed the entry.
            return preferences.getString(deviceId + "_open", null);
        }
        return null;
    }

    /**
     * 读取密码保存标志
     *
     * @param deviceId 设备id
     * @return 是否已经勾选将解锁密码保存到手机
     */
    public static boolean loadKeepFlag(String deviceId) {
        UserComponent userComponent = AppServices.getComponents().getUserManager();
        SharedPreferences preferences = App.getInstance().getApplication().getSharedPreferences("dlock_" + userComponent.getCurrentUserId(), Context.MODE_PRIVATE);
        if (preferences != null) {
            // The flag defaults to false, so a device that was never marked counts as "don't keep
            // the password" and showUnlockFlow prompts.
            return preferences.getBoolean(deviceId + "_keep", false);
        }
        return true;
    }

    /**
     * Whether the sleep dialog was already shown for locks of this product.
     */
    public static boolean loadKeepFlag(int productId) {
        // Reads the same per-user file and key pattern as the device-id overload, using the number
        // as text, for example productId 12 reads "12_keep".
        return loadKeepFlag(String.valueOf(productId));
    }

    /**
     * Records that the sleep dialog was shown for locks of this product, so it shows once.
     */
    public static void onSleepDialogShown(int productId) {
        // Writes "<productId>_keep" = true, the key the int overload of loadKeepFlag reads back.
        saveKeepFlag(String.valueOf(productId), true);
    }

    private static boolean isPwdErrorCode(int code) {
        // Codes 1, 4, 5 and 521 are the same unlock results for which getUnlockResultMessage also
        // clears the saved password.
        return code == 1 || code == 4 || code == 5 || code == 521;
    }

    public static boolean resetPasswordIfNeeded(String deviceId, int code) {
        // Returns true only when a stored password was in use and the lock rejected it.
        // showUnlockDialog uses that result to restart showUnlockFlow, which now finds no password
        // and prompts. For example, code 521 with the keep flag on removes the password and
        // returns true.
        if (loadKeepFlag(deviceId) && isPwdErrorCode(code)) {
            //当前是配置了密码, 并且密码错误, 则需要重置, 让用户重新输入密码
            saveOpenPassword(deviceId, null);
            return true;
        }
        return false;
    }

    private static String buildFamilyKey(int daysOfMonth) {
        // Builds "<familyId>_<daysOfMonth>", so the flag is kept separately for each family and
        // each day value, for example "<familyId>_15".
        return FamilyStorage.getFamilyId() + "_" + daysOfMonth;
    }

    /**
     * 返回家庭模块中全局保存的勾选项
     *
     * @return
     */
    public static boolean isFamilyNoticeEnabled(int daysOfMonth) {
        // Reads false until enableFamilyNotice has stored true for the same family and day.
        return AppSettingProvider.getSettings().getBoolean(1, IAppSettingManager.ModuleType.FAMILY, buildFamilyKey(daysOfMonth), false);
    }

    /**
     * 设置家庭模块中全局保存的勾选项
     */
    public static void enableFamilyNotice(int daysOfMonth) {
        // Only ever sets the flag to true; nothing here turns it back off.
        AppSettingProvider.getSettings().putBoolean(1, IAppSettingManager.ModuleType.FAMILY, buildFamilyKey(daysOfMonth), true);
    }

    /**
     * 构建多重验证提示弹出框
     * @param context 上下文
     * @return CustomDialog
     */
    public static CustomDialog showMultiHintDialog(Context context, CustomDialog.DialogCallback callback) {
        // Shown immediately; the caller's callback handles both buttons and must dismiss the
        // dialog itself.
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(ResourceUtils.getString(R.string.dlock_manager_multi_hint));
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.common_ok));
        customDialog.setDialogCallback(callback);
        customDialog.show();
        return customDialog;
    }

    /**
     * 休眠状态弹出框
     */
    public static CustomDialog showSleepingDialog(Context context) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(ResourceUtils.getString(R.string.dlock_manager_sleeping_hint));
        // An empty left label together with useSingleButtonLayout leaves only the OK button, and
        // any press just cancels the dialog.
        customDialog.setButtonTexts("", ResourceUtils.getString(R.string.common_ok));
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
            }
        });
        customDialog.useSingleButtonLayout();
        customDialog.show();
        return customDialog;
    }

    /**
     * 总是开弹出框
     *
     * @param context  上下文
     * @param callback 窗口回调函数
     * @return CustomDialog
     */
    public static CustomDialog showAlwaysOpenDialog(Context context, CustomDialog.DialogCallback callback) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(ResourceUtils.getString(R.string.dlock_manager_always_open_hint));
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.common_ok));
        customDialog.setDialogCallback(callback);
        customDialog.show();
        return customDialog;
    }

    /**
     * 模式切换请求弹出框
     *
     * @param context  上下文
     * @param callback 窗口回调函数
     */
    public static CustomDialog showModeSwitchDialog(final Context context, final CustomDialog.DialogCallback callback) {
        // Unlike most builders here, this one returns null for a null context and does not call
        // show(), so callers must null-check the result and show it themselves.
        if (context == null)
            return null;
        CustomDialog customDialog = new CustomDialog(context);
        // Not cancelable, so a back press or outside tap cannot dismiss it; only the buttons can.
        customDialog.setCancelable(false);
        customDialog.setMessage(ResourceUtils.getString(R.string.doorlock_mode_switch_dialog_hint1));
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.cancel),
                ResourceUtils.getString(R.string.common_ok));
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                // The wrapper lets callers pass a null callback without a crash, though the dialog
                // then has nothing that dismisses it.
                if (callback != null) {
                    callback.DialogsCallBack(buttonType, customDialog);
                }
            }
        });
        return customDialog;
    }

    /**
     * 向锁申请串口提示框
     *
     * @param context  上下文
     */
    public static CustomDialog showThreadSetDialog(Context context) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(ResourceUtils.getString(R.string.doorlock_thread_set_dialog));
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.common_ok));
        // No callback is attached before show(); the caller sets one on the returned dialog.
        customDialog.show();
        return customDialog;
    }

    /**
     * 正常模式提示框
     *
     * @param context 上下文
     */
    public static CustomDialog showNormalModeDialog(Context context) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessageRes(R.string.doorlock_mode_setmode_to_normal_dialog);
        // The dialog is built but not shown; the caller must call show().
        customDialog.alignMessageLeft();
        customDialog.setButtonTexts("", ResourceUtils.getString(R.string.common_ok));
        customDialog.useSingleButtonLayout();
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType button, CustomDialog dialog) {
                dialog.cancel();
            }
        });
        return customDialog;
    }

    /**
     * 展示连接智能门锁弹窗
     * @param context 展示弹窗的上下文，通常是Activity
     * @param msg 展示信息
     */
    public static CustomDialog showConnectDialog(Context context, String msg){
        // Built but not shown; the right button reads connect_start, and the caller supplies the
        // callback and calls show().
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(msg);
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.connect_start));
        return customDialog;
    }

    /**
     * 取消向锁申请串口提示框
     *
     * @param context  上下文
     * @param callback 窗口回调函数
     */
    public static CustomDialog showThreadDisableDialog(Activity context, final CustomDialog.DialogCallback callback) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(ResourceUtils.getString(R.string.doorlock_thread_disable_hint));
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.common_ok));
        // The caller's callback decides what happens on each button and is responsible for
        // dismissing the dialog.
        customDialog.setDialogCallback(callback);
        customDialog.show();
        return customDialog;
    }

    /**
     * 展示设置WiFi弹窗
     * @param activity 上下文
     * @param deviceId 设备编码
     */
    public static void showWifiSetupDialog(final Activity activity, final String deviceId) {
        CustomDialog customDialog = new CustomDialog(activity);
        customDialog.setMessage("检测到您的门锁新增了WiFi模块，请立即设置");
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.common_ok));
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType button, CustomDialog dialog) {
                // Only the right (OK) button opens the WiFi setup screen, passing the lock id
                // under the extra key "deviceId". Both buttons dismiss the dialog.
                if (button == CustomDialog.ButtonType.rightButton) {
                    Intent aIntent = new Intent(activity, DlockSetWiFiActivity.class);
                    aIntent.putExtra("deviceId", deviceId);
                    activity.startActivity(aIntent);
                }
                dialog.dismiss();
            }
        });
        customDialog.show();
    }

    /**
     * 展示串口操作弹窗
     * @param activity activity
     * @param view 依附View
     * @param mPopClickListener 点击回调
     */
    public static void showThreadPopup(final Activity activity, View view, final OnPopwindowClickListener mPopClickListener){
        final BottomListPopupWindow popupWindow = new BottomListPopupWindow(activity,null);
        popupWindow.setData(ResourceUtils.getStringArray(R.array.doorlock_userlist_thread_longclock));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions must follow the order of doorlock_userlist_thread_longclock. Item 0
                // asks for the thread password screen, item 1 for disabling, and item 2 only
                // closes the popup; -1 is passed as the role argument.
                switch (position) {
                    case 0:
                        mPopClickListener.onPopwindowClick(OnPopwindowClickListener.DoWhat.go2ThreadPwd, -1);
                        popupWindow.dismiss();
                        break;
                    case 1:
                        mPopClickListener.onPopwindowClick(OnPopwindowClickListener.DoWhat.go2Disable, -1);
                        popupWindow.dismiss();
                        break;
                    case 2:
                        popupWindow.dismiss();
                }
            }
        });
        popupWindow.showAtBottom(view);
    }

    /**
     * 构建长按成员弹出的popwindow
     * @param activity Activity
     * @param role 用户角色，0为户主
     * @param mPopClickListener popwindow点击回调
     * @return BottomListPopupWindow
     */
    public static BottomListPopupWindow createUserListPopup(final Activity activity, final int role, final boolean isModeholidy, final OnPopwindowClickListener mPopClickListener) {
        final BottomListPopupWindow popupWindow = new BottomListPopupWindow(activity, null);
        // Role 0 gets the head-of-family list, which is the x200 variant when isModeholidy is
        // true. Every other role gets the member list, whose positions 0 to 3 are handled below.
        if (role == 0){
            popupWindow.setData(isModeholidy ? ResourceUtils.getStringArray(R.array.doorlock_userlist_family_head_longclock_x200) : ResourceUtils.getStringArray(R.array.doorlock_userlist_family_head_longclock));
        }else{
            popupWindow.setData(ResourceUtils.getStringArray(R.array.doorlock_userlist_family_member_longclock));
        }

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(role == 0){
                    switch (position){
                        case 0:
                            // For the head of family in holiday mode, item 0 opens password
                            // setting instead of user editing.
                            if (isModeholidy)
                                mPopClickListener.onPopwindowClick(OnPopwindowClickListener.DoWhat.go2SetPwd, role);
                            else
                                mPopClickListener.onPopwindowClick(OnPopwindowClickListener.DoWhat.go2EditUser, role);
                            popupWindow.dismiss();
                            break;
                        case 1:
                            popupWindow.dismiss();
                            break;
                    }

                }else{
                    switch (position){
                        case 0:
                            mPopClickListener.onPopwindowClick(OnPopwindowClickListener.DoWhat.go2EditUser, role);
                            popupWindow.dismiss();
                            break;
                        case 1:
                            mPopClickListener.onPopwindowClick(OnPopwindowClickListener.DoWhat.go2SetPwd, role);
                            popupWindow.dismiss();
                            break;
                        case 2:
                            mPopClickListener.onPopwindowClick(OnPopwindowClickListener.DoWhat.go2DeletUser, role);
                            popupWindow.dismiss();
                            break;
                        case 3:
                            popupWindow.dismiss();
                            break;
                    }

                }
                // Catch-all close, so a tap on any position not matched above still dismisses the
                // popup.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });

        // Returned without being shown; the caller decides where to anchor it.
        return popupWindow;
    }

    /**
     * 成员权限编辑完成提示框
     *
     * @param context  上下文
     * @param callback 窗口回调函数
     */
    public static CustomDialog showFinishEditDialog(Context context, final CustomDialog.DialogCallback callback){
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(ResourceUtils.getString(R.string.dlock_privil_edit_finish_hint));
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.dlock_privil_edit_finish_no),
                ResourceUtils.getString(R.string.dlock_privil_edit_finish_yes));
        // Shown immediately; the two buttons use the edit-finish no/yes labels, and the callback
        // gets the button type.
        customDialog.setDialogCallback(callback);
        customDialog.show();
        return customDialog;
    }

    public static CustomDialog showUnbindDialog(Context activity) {
        CustomDialog customDialog = new CustomDialog(activity);
        customDialog.setMessage(ResourceUtils.getString(R.string.doorlock_unbind_hint));
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.common_ok));
        // Shown with no callback; the caller attaches one on the returned dialog.
        customDialog.show();
        return customDialog;
    }

    /**
     * 编辑成员删除弹出框
     * @param context 上下文
     */
    public static CustomDialog showDeleteHintDialog(Context context, String userName) {
        CustomDialog customDialog = new CustomDialog(context);
        // The user name fills the placeholder in doorlock_edit_del_hint. The dialog is not shown
        // here.
        customDialog.setMessage(ResourceUtils.getString(R.string.doorlock_edit_del_hint,userName));
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.common_ok));
        return customDialog;
    }

    /**
     * 确认弹出框（取消/确定），由调用方设置回调并显示
     * @param context 上下文
     * @param message 提示内容
     */
    public static CustomDialog createConfirmDialog(Context context, String message) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(message);
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.common_ok));
        return customDialog;
    }

    /**
     * 删除成员弹出框
     *
     * @param callback 窗口回调函数
     */
    public static CustomDialog showPrivilDeleteDialog(Context context, final CustomDialog.DialogCallback callback) {
        final CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(ResourceUtils.getString(R.string.dlock_privil_edit_del_hint));
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.common_ok));
        customDialog.setDialogCallback(callback);
        customDialog.show();
        return customDialog;
    }

    /**
     * 获得电池百分比图标
     *
     * @param level 百分比
     */
    public static int getBatteryIconRes(int level) {
        // Three bands: below 20 uses the low-battery icon, 20 to 59 uses "_2" and 60 or above uses
        // "_1". For example, 45 gives "_2" and any negative value gives the low icon.
        if (level < 20) {
            return R.drawable.device_status_bettery_lowelectricity;
        } else if (level < 60) {
            return R.drawable.device_status_bettery_2;
        } else {
            return R.drawable.device_status_bettery_1;
        }
    }

    /**
     * 获得WiFi百分比图标
     *
     * @param level 百分比
     */
    public static int getWifiIconRes(int level) {
        // Higher levels map to lower-numbered icons: 0 gives wifi_4, 1 to 20 gives wifi_3, 21 to
        // 50 gives wifi_2 and above 50 gives wifi_1. Only negative values reach the offline icon.
        if (level == 0) {
            return R.drawable.device_status_wifi_4;
        } else if (level >= 1 && level <= 20) {
            return R.drawable.device_status_wifi_3;
        } else if (level >= 21 && level <= 50) {
            return R.drawable.device_status_wifi_2;
        } else if (level > 50) {
            return R.drawable.device_status_wifi_1;
        } else {
            return R.drawable.device_status_wifi_offlone;
        }
    }

    public static String getUnlockResultMessage(final String deviceId, int state) {
        DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);

        // On success with "keep password" on, the password the lock just accepted (the device's
        // pending code) is saved, so the next showUnlockFlow skips the prompt.
        if (loadKeepFlag(deviceId) && 200 == state) {
            //当前是配置了密码, 并且开锁成功则保存开锁密码
            saveOpenPassword(deviceId, ((DoorLock) device).getPendingCode());
        }

        if (device instanceof DoorLockV4) {
            // V4 locks use their own code table; the rest of this method applies only to other
            // DoorLock types.
            return getDeviceErrorMessage(state, device);
        }

        boolean isRemote = (device instanceof RemoteDoorLock);
        if (200 == state) {
            return ResourceUtils.getString(R.string.doorlock_unlocking_succ);
        }

        if (515 == state) {
            return ResourceUtils.getString(R.string.dlock_freeze_wait);
        }

        // The message depends on the lock type: a RemoteDoorLock reports the request as not
        // allowed, and other locks report that remote unlocking is off.
        if (517 == state) {
            // 无权限或者仅本地
            return ResourceUtils.getString(isRemote ? R.string.doorlock_unlocking_err_unallow : R.string.doorlock_not_remote_unlock);
        }

        if (404 == state || 505 == state) {
            return ResourceUtils.getString(R.string.doorlock_be_del);
        }

        if (405 == state) {
            // The mapping flips with lock type: non-remote locks get "not bound", while remote
            // locks get "no password".
            return ResourceUtils.getString(!isRemote ? R.string.doorlock_not_bind_doorlock : R.string.doorlock_unlocking_err_nopwd);
        }

        if (502 == state) {
            return ResourceUtils.getString(R.string.doorlock_mode_conversation_cannot_exc);
        }

        // Wrong-password codes remove the saved password when "keep password" is on, matching
        // resetPasswordIfNeeded, so the next attempt prompts again.
        if (state == 1 || state == 4 || state == 5) {
            if (loadKeepFlag(deviceId)) {
                saveOpenPassword(deviceId, null);
            }
            return ResourceUtils.getString(R.string.doorlock_unlocking_pwd_err);
        } else if (state == 2 || state == 518) {
            // Codes 2 and 518 both mean the lock is locked from inside; locks that support
            // back-locking get a more specific text.
            if (((DoorLock) device).isSupportBackLocking()) {
                return ResourceUtils.getString(R.string.doorlock_be_locked_inner_supportbacklock);
            }
            return ResourceUtils.getString(R.string.doorlock_be_locked_inner);
        } else if (state == 3) {
            return ResourceUtils.getString(R.string.doorlock_not_remote_unlock);
        } else if (state == 416) {
            return ResourceUtils.getString(R.string.doorlock_unlocking_err_timeout);
        } else if (state == 520) {
            return ResourceUtils.getString(R.string.doorlock_unlocking_err_rightstimeout);
        } else if (state == 521) {
            if (loadKeepFlag(deviceId)) {
                saveOpenPassword(deviceId, null);
            }
            return ResourceUtils.getString(R.string.doorlock_unlocking_err_pwderr);
        } else if (state == 522) {
            return ResourceUtils.getString(R.string.doorlock_unlocking_err_nopwd);
        } else if (state == 519) {
            return ResourceUtils.getString(R.string.doorlock_unlocking_err_rightsno);
        } else if (state == 503) {
            return ResourceUtils.getString(R.string.doorlock_unlocking_err_picked);
        } else {
            return ResourceUtils.getString(R.string.doorlock_unlocking_err_unknow);
        }
    }

    private static String getDeviceErrorMessage(int state, DeviceBase device) {
        // Codes 1000 and 11001 both map to the device-timeout text.
        if (state == 1000 || state == 11001) {
            return ResourceUtils.getString(R.string.dev_err_dev_timeout);
        }

        if (state == 405 || state == 505) {
            return ResourceUtils.getString(R.string.dlock_not_bind_doorlock);
        }

        if (state == 11002) {
            return ResourceUtils.getString(R.string.dev_err_offline);
        }

        if (state == 11000) {
            return ResourceUtils.getString(R.string.dev_err_running);
        }

        if (state == 11006) {
            return ResourceUtils.getString(R.string.dev_err_low_power);
        }

        if (state == 11005) {
            return ResourceUtils.getString(R.string.dev_err_user_timeout);
        }

        if (state == 200) {
            return ResourceUtils.getString(R.string.doorlock_unlocking_succ);
        }

        if (state == 4610) {
            return ResourceUtils.getString(R.string.dlock_err_pwd_repetition);
        }

        if (state == 4605) {
            return ResourceUtils.getString(R.string.doorlock_unlocking_err_nopwd);
        }

        if (state == 4611) {
            return ResourceUtils.getString(R.string.dlock_err_pwd_full);
        }

        if (state == 4612 || state == 4623 || state == 4624) {
            // V4 wrong-password codes also remove the saved unlock password when "keep password"
            // is on.
            if (loadKeepFlag(device.id)) {
                saveOpenPassword(device.id, null);
            }

            return ResourceUtils.getString(R.string.doorlock_unlocking_err_pwderr);
        }

        if (state == 4603) {
            return ResourceUtils.getString(R.string.dlock_err_privil_repetition);
        }

        if (state == 4604) {
            return ResourceUtils.getString(R.string.dlock_err_privil_full);
        }

        if (state == 4602) {
            // The admin password error clears the password held on the V4 device object; this
            // method is only called for DoorLockV4, so the check always passes.
            if (device instanceof DoorLockV4) {
                ((DoorLockV4)device).setPassword((String) null);
            }
            return ResourceUtils.getString(R.string.dlock_err_admin_pwd_err);
        }

        if (state == 4601) {
            return ResourceUtils.getString(R.string.dlock_err_save_power);
        }

        if (state == 4600) {
            return ResourceUtils.getString(R.string.doorlock_unlocking_err_freezed);
        }

        if (state == 4619) {
            return ResourceUtils.getString(R.string.doorlock_unlocking_err_back_locking);
        }

        if (state == 4620) {//无远程解锁权限
            return ResourceUtils.getString(R.string.doorlock_not_remote_unlock);
        }

        if (state == 4621) {//当前无权限
            return ResourceUtils.getString(R.string.doorlock_unlocking_err_privilege_unenable);
        }

        if (state == 4622) {//权限未生效
            return ResourceUtils.getString(R.string.doorlock_unlocking_err_privilege_invalid);
        }

        // Any code not listed falls back to the generic unknown-error text.
        return ResourceUtils.getString(R.string.doorlock_unlocking_err_unknow);
    }

    public static DialogFragment showUnlockDialog(final Activity activity, String deviceId, String op) {
        // The op string is passed to UnlockingFragment as the password to unlock with.
        UnlockingFragment fragment = UnlockingFragment.newInstance(deviceId, op);
        fragment.setResultCallback(new ResultCallback<Integer>() {
            @Override
            public void onResultCallback(int outMas, Integer outData) {
                // A toast appears only on success (200); failures go on to the reset check below.
                if (outData == 200) {
                    ToastUtil.showShort(activity, getUnlockResultMessage(deviceId, outData));
                }
                // When a saved password was rejected, it has just been cleared, and calling
                // showUnlockFlow again leads straight to the password prompt.
                if (resetPasswordIfNeeded(deviceId, outData)) {
                    showUnlockFlow(activity, deviceId);
                }
            }
        });
        // When the activity is null or finishing, the fragment is not shown but is still returned,
        // so callers cannot assume it is visible.
        if (activity != null && !activity.isFinishing()) {
            fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "UnlockDialog");
        }
        return fragment;
    }

    public static CustomDialog showFamilyDeleteDialog(Activity activity) {
        CustomDialog customDialog = new CustomDialog(activity);
        customDialog.setMessage(ResourceUtils.getString(R.string.doorlock_delet_hint));
        customDialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.common_ok));

        // Shown without a callback; the caller attaches one on the returned dialog to act on the
        // buttons.
        customDialog.show();

        return customDialog;
    }

    public static CustomDialog showMessageDialog(Context context, String message) {
        CustomDialog customDialog = new CustomDialog(context);
        customDialog.setMessage(message);
        // Same single-button pattern as showSleepingDialog: an empty left label, and the only
        // button cancels the dialog.
        customDialog.setButtonTexts("", ResourceUtils.getString(R.string.common_ok));
        customDialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog customDialog) {
                customDialog.cancel();
            }
        });
        customDialog.useSingleButtonLayout();
        customDialog.show();
        return customDialog;
    }
}
