/*
 * Shows session-related prompts on whichever activity is currently resumed, coordinated through
 * public static flags that other code sets. showLogoutDialog shows a single dialog that cannot be
 * dismissed with back, and only while loggingOut is set. Either button opens the login screen,
 * resets DeviceCenter, cancels all queued commands and then clears both flags. The two relogin
 * methods clear the stored login password, open the login screen and show a toast; the
 * password-error one acts only while its pending flag is set.
 */
package com.cydalin.ui.usr.utils;

import android.app.Activity;
import android.content.Intent;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.command.CommandQueue;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.entrance.activity.SplashActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.view.CustomDialog;

import java.util.Calendar;

/**
 * 用户权限相关处理。
 *
 */

public class UserSessionManager {
    /**
     * Must be true for showLogoutDialog to do anything; it is reset to false after a dialog button
     * is pressed.
     */
    public static boolean loggingOut;
    //是否在主动退出登录时，显示了用户到其他地方登录提示框
    public static boolean logoutDialogShowing;
    /**
     * Set elsewhere; reloginOnPwdError acts only while it is true and clears it once the request
     * is handled or dropped.
     */
    public static boolean pendingPwdErrorRelogin;// 稍后重新登录

    public static void showLogoutDialog() {
        // The second test stops a duplicate dialog while one is already showing.
        if (!loggingOut || logoutDialogShowing) {
            return;
        }
        final Activity activity = ActivityTracker.getInstance().getResumedActivity();
        // With no resumed activity the flags stay as they were, so a later call can still show the
        // dialog.
        if (activity == null) {
            return;
        }
        // Set before the dialog is built, so repeated calls return at the guard above.
        logoutDialogShowing = true;
        SpLogger.logDebug("UserManager", "showDialogForBelogout:" + activity);
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setCancelable(false);// 禁用返回
        dialog.setTitle(R.string.common_dialog_title_caution);
        dialog.setTitleColor(R.color.public_color_main);
        dialog.setButtonTexts(ResourceUtils.getString(R.string.common_cancel),
                ResourceUtils.getString(R.string.user_logged_out_relogin));
        // The time from getCurrentTimeText is inserted into the message's format string.
        dialog.setMessage(String.format(ResourceUtils.getString(R.string.user_logged_out_hint), getCurrentTimeText()));
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType buttonType, CustomDialog dialog) {
                // Both buttons run the same steps: start the login screen, dismiss the dialog,
                // reset devices and cancel queued commands.
                switch (buttonType) {
                    case leftButton: {
                        startLoginActivity(activity);
                        dialog.cancel();
                        DeviceCenter.getInstance().reset();
                        CommandQueue.getInstance().cancelAll();
                    }
                    break;
                    case rightButton: {
                        //重新登录，显示登录页
                        startLoginActivity(activity);
                        dialog.cancel();
                        DeviceCenter.getInstance().reset();
                        CommandQueue.getInstance().cancelAll();
                    }
                    break;
                }
                // Runs after either button, so a later logout can show the dialog again.
                loggingOut = false;
                logoutDialogShowing = false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * No flag gates this method; it does nothing when no activity is resumed or the login screen
     * is already on top.
     */
    public static void reloginOnPwdChanged() {
        final Activity activity = ActivityTracker.getInstance().getResumedActivity();
        SpLogger.logDebug("UserManager", "gpb pwdchangged relogin topactivity：" + activity);
        //登录界面，不再重复显示弹框
        if (activity != null && !(activity instanceof UserLoginActivity)) {
            //清除原先登录密码
            TokenUtils.setLoginPassword(null);
            //跳转到登录界面
            activity.startActivity(new Intent(activity, UserLoginActivity.class));
            //弹框显示后，显示提示toast
            ToastUtil.showShort(activity, ResourceUtils.getString(R.string.user_logout_pwdchanged));
        }
    }

    public static void reloginOnPwdError() {
        //未设置重新登录标志则直接返回
        if (!pendingPwdErrorRelogin) return;
        final Activity activity = ActivityTracker.getInstance().getResumedActivity();
        // The pending flag stays set, so the relogin happens on a later call once an activity is
        // resumed.
        if (activity == null) {
            SpLogger.logVerbose("UserManager", "gpb relogin topactivity is null：");
            return;
        } else if (activity instanceof UserLoginActivity || activity instanceof SplashActivity) {
            // On the login or splash screen no redirect is needed, so the request is dropped
            // without clearing the password.
            pendingPwdErrorRelogin = false;
            return;
        }
        SpLogger.logDebug("UserManager", "gpb pwderror relogin");
        //清除原先登录密码
        TokenUtils.setLoginPassword(null);
        //跳转到登录界面
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
        pendingPwdErrorRelogin = false;
        //弹框显示后，显示提示toast
        ToastUtil.showShort(activity, ResourceUtils.getString(R.string.user_logout_pwderr));
    }


    /**
     * Uses the default time zone. The hour is not padded but the minutes are, so 9:05 gives "9:05"
     * and 14:30 gives "14:30".
     */
    public static String getCurrentTimeText() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String tmp = hour + ":";
        if (minute < 10) {
            return tmp + "0" + minute;
        } else {
            return tmp + minute;
        }
    }

    private static void startLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
    }
}
