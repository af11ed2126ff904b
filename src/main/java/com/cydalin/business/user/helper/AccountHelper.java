package com.cydalin.business.user.helper;

import com.cydalin.spotmau.main.AppConfig;

/**
 * Account-side file locations. The storage directory is the app's own directory on shared
 * storage, set by AppConfig.init (external root + package name).
 */
public class AccountHelper {

    public static String getStorageDir() {
        return AppConfig.storageDir;
    }
}
