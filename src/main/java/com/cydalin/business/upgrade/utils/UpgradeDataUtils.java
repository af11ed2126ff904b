/*
 * Keeps two boolean flags in shared data: whether a newer app version exists and whether the user
 * has looked at it. Each flag sits in its own store named from dataFileName plus a suffix:
 * "ez_shared_upgrade" holds key "app_new" and "ez_shared_new" holds key "new_look".
 */
package com.cydalin.business.upgrade.utils;

import com.cydalin.common.util.AppSharedDataUtils;

public class UpgradeDataUtils {
    /**
     * Not final, so reassigning it moves both flags to differently named stores and earlier values
     * are no longer read.
     */
    public static String dataFileName = "ez_shared";

    /****************************************************************************
     *
     *
     * APP是否有升级
     *
     *
     **************************************************************************** */
    public static void setAppIsUpgrade(boolean value){
        AppSharedDataUtils.setBooleanData(dataFileName+"_upgrade", "app_new", value);
    }

    public static boolean getAppIsUpgrade(){
        return AppSharedDataUtils.getBooleanData(dataFileName + "_upgrade", "app_new");
    }

    /***************************************************************
     *
     *
     * 用户是否已查看了升级
     *
     *
     * ************************************************************* */
    public static void setNewIsLooked(boolean value){
        AppSharedDataUtils.setBooleanData(dataFileName+"_new", "new_look", value);
    }

    public static boolean getNewIsLooked(){
        return AppSharedDataUtils.getBooleanData(dataFileName+"_new", "new_look");
    }
}
