/*
 * Stores the user's fingerprint preferences and hint bookkeeping as USER-module settings, asks the
 * FingerprintLoginManager singleton about the sensor and enrolled fingerprints, and builds the
 * dialogs used around fingerprint login. shouldShowHint ties these together. While a sensor exists
 * and fingerprint auth is off, it allows the enrollment hint at most three times: the first at
 * once, the second at least seven days after the first, and the third at least fourteen days after
 * the second. It saves the new count and time only when it answers yes.
 */
package com.cydalin.ui.usr.utils;

import static com.cydalin.spotmau.settings.interfaces.IAppSettingManager.ModuleType.USER;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.ui.usr.adapter.FingerprintAuthDialog;
import com.cydalin.ui.view.CustomDialog;

public class FingerprintAuthHelper {
    /** 弹出次数最多3次 */
    private static final int MAX_HINT_COUNTS = 3;

    /** 是否删除弹出指纹录入窗口 */
    public static boolean isDeleteHintEnabled() {
        // Defaults to true, so the delete hint counts as enabled until something stores false.
        return AppSettingProvider.getSettings().getBoolean(1, USER, "fp_hintdel", true);
    }

    public static void setDeleteHintEnabled(boolean enabled) {
        AppSettingProvider.getSettings().putBoolean(1, USER, "fp_hintdel", enabled);
    }

    /** 是否开启指纹认证 */
    public static boolean isFingerprintAuthEnabled() {
        return AppSettingProvider.getSettings().getBoolean(1, USER, "fp_auth_settings", false);
    }

    /** 设置是否开启指纹认证 */
    public static void setFingerprintAuthEnabled(boolean enabled) {
        AppSettingProvider.getSettings().putBoolean(1, USER, "fp_auth_settings", enabled);
    }

    /** 上次弹出指纹录入窗口的时间 */
    public static long getLastHintTime() {
        // -1 means no hint time has been saved; stored values are SystemClock.elapsedRealtime
        // readings, not wall-clock times.
        return AppSettingProvider.getSettings().getLong(1, USER, "fp_auth_hintlastime", -1L);
    }

    public static void setLastHintTime(long lastHintTime) {
        AppSettingProvider.getSettings().putLong(1, USER, "fp_auth_hintlastime", lastHintTime);
    }

    /** 指纹提示框弹出次数 */
    public static int getHintCount() {
        // A missing value reads as 0, which shouldShowHint treats like -1 as "never shown".
        return AppSettingProvider.getSettings().getInt(1, USER, "fp_auth_hintcounts", 0);
    }

    public static void setHintCount(int count) {
        AppSettingProvider.getSettings().putInt(1, USER, "fp_auth_hintcounts", count);
    }

    /** 检测当前是否有指纹录入 */
    public static boolean hasEnrolledFingerprints() {
        return FingerprintLoginManager.getInstance().hasEnrolledFingerprints();
    }

    /** 检测当前手机是否指纹设备 */
    public static boolean isHardwareDetected() {
        return FingerprintLoginManager.getInstance().isHardwareDetected();
    }

    /**
     * 调用系统指纹验证组件
     */
    public static FingerprintAuthDialog showValidateFragment(Activity context, ResultCallback callback) {
        // The Activity must be a FragmentActivity or the cast throws ClassCastException. The
        // fragment is added by tag with no container, and commit only schedules the transaction,
        // so the returned fragment may not be attached yet when this method returns.
        FingerprintAuthDialog fragment = new FingerprintAuthDialog();
        fragment.setResultCallback(callback);
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        ft.add(fragment, "FingerPrintValidateFragment");
        ft.commit();
        return fragment;
    }

    /**
     * 验证登录
     */
    public static CustomDialog showAuthLoginDialog(Context context) {
        // Shown immediately; the caller attaches button handling to the returned dialog.
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessageRes(R.string.fp_auth_login_message);
        dialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
        dialog.show();
        return dialog;
    }

    /**
     * 指纹登录设置
     */
    public static CustomDialog showLoginSettingsDialog(Context context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessageRes(R.string.fp_login_settings_message);
        dialog.setButtonTextRes(R.string.common_cancel, R.string.fp_login_settings_ok);
        dialog.show();
        return dialog;
    }

    /**
     * 指纹录入提示框
     */
    public static CustomDialog createAddFingerprintDialog(Context context) {
        // Unlike the other two builders, this neither shows the dialog nor allows dismissal with
        // back, so the caller must call show and handle a button.
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessageRes(R.string.fp_addfp_message);
        dialog.setButtonTextRes(R.string.fp_daafp_hint, R.string.fp_addfp_login_bypwd);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Returns milliseconds. Example: stored 500000 and now 200000 after a reboot, so 200000 is
     * returned rather than a negative span.
     */
    private static long elapsedSinceHint(long lastTime) {
        long now = SystemClock.elapsedRealtime();
        // Below the stored reading means the device rebooted; time since boot is a lower bound.
        return now >= lastTime ? now - lastTime : now;
    }

    /**
     * 是否显示弹框提示
     */
    public static boolean shouldShowHint() {
        if (isHardwareDetected() && !isFingerprintAuthEnabled()) { // 未开启指纹认证
			// 记录指纹显示次数
            // 首次就显示
            final int count = getHintCount();
            int newCounts;
            // Three hints have already been shown, so no further hint is ever allowed.
            if (count >= MAX_HINT_COUNTS) {
                return false;
            }
            long lastTime = getLastHintTime();
            boolean show = false;
            // -1 is handled like 0: both count as never shown, so the first qualifying call shows
            // the hint at once and saves count 1.
            if (count == 0 || count == -1) {
                newCounts = 1;
                show = true;
            } else if (count == 1) {
                // elapsedRealtime restarts at boot. After a reboot the time since boot is used
                // as a lower bound for the time since the last hint.
                long hours = elapsedSinceHint(lastTime);
                // The value is milliseconds from elapsedSinceHint; 7*24*60*60*1000 = 604800000,
                // which fits in an int without overflow.
                if (hours >= (7 * 24 * 60 * 60 * 1000)) { // ⏱7天（一周）=7*24h=7*24*60*60*1000
                    newCounts = 2;
                    show = true;
                } else {
                    // Too early: the count stays 1 and nothing is saved, so the next call measures
                    // from the same stored time.
                    newCounts = count;
                }
            } else {
                newCounts = count;
                if (count == 2) {
                    long hours = elapsedSinceHint(lastTime);
                    // 14*24*60*60*1000 = 1209600000, still below Integer.MAX_VALUE, so the int
                    // product does not overflow.
                    if (hours >= (14 * 24 * 60 * 60 * 1000)) { // ⏱14天（两周）=14*24h=14*24*60*60*1000
                        newCounts = MAX_HINT_COUNTS;
                        show = true;
                    }
                }
            }
            // Time and count are written only on a yes, so a refused check leaves the stored state
            // untouched.
            if (show) {
                setLastHintTime(SystemClock.elapsedRealtime());
                setHintCount(newCounts);
                return true;
            }
        }
        return false;
    }
}
