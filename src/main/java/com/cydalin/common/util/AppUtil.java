/*
 * Answers process and service questions about this app through ActivityManager, and passes version
 * lookups to AppInfoUtils.
 */
package com.cydalin.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class AppUtil {

    private AppUtil() {
    }

    public static String getVersionName(Context context) {
        return AppInfoUtils.getVersionName(context);
    }

    public static String getPackageVersion(Context context, String packageName) {
        return AppInfoUtils.getVersionName(context, packageName);
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list counts as background, so the method
        // returns true.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // startsWith also matches the app's named processes. With package "com.x", a
            // foreground process "com.x:remote" makes the result false.
            if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && p.processName != null && p.processName.startsWith(context.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when a service of this app with the given class name runs.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every service the system will list. On Android 8 and later
        // that list holds only this app's own services.
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo s : services) {
            // className must be the fully qualified name, such as "com.x.SyncService", because it
            // is compared whole with equals. A null className throws NullPointerException.
            if (s.service != null && className.equals(s.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
