package com.cydalin.common.util;

import android.content.Context;

/**
 * App facts for the older screens; see AppInfoUtils.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String getApkVersion(Context context) {
        return AppInfoUtils.getVersionName(context);
    }

    public static String getApkVersion(Context context, String packageName) {
        return AppInfoUtils.getVersionName(context, packageName);
    }

    public static int getApkVersionCode(Context context, String packageName) {
        return AppInfoUtils.getVersionCode(context, packageName);
    }

    /**
     * The language the app talks to the cloud in.
     */
    public static String getAppLang(Context context) {
        return LanguageHelper.getLocalLang(context);
    }

    public static void installApp(Context context, String apkPath) {
        AppInfoUtils.installApk(context, apkPath);
    }
}
