package com.cydalin.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Version and install facts of this and other apps, read from the package manager.
 */
public final class AppInfoUtils {

    private AppInfoUtils() {
    }

    private static PackageInfo info(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * versionName of the package, or "" when the package is not installed.
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo pi = info(context, packageName);
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    /**
     * versionCode of the package, or 0 when the package is not installed.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo pi = info(context, packageName);
        return pi == null ? 0 : pi.versionCode;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return info(context, packageName) != null;
    }

    /**
     * Opens the system installer on the apk file, handed over as a content URI of the app's file
     * provider (Android refuses file URIs from apps targeting SDK 24 and later).
     */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apk = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
