/*
 * Keeps a one-time flag for the cloud storage entrance: the check reads the encrypted settings
 * store with default false, and the marker writes true under the same key string, module APP, slot
 * 0.
 */
package com.cydalin.ui.helper;

import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

/**
 * 打点
 */
public class CloudStoreEntrance {

    /**
     * 云存储入口是否展示
     */
    public static boolean isCloudStoreEntranceShown() {
        return AppSettingProvider.getEncryptedSettings().getBoolean(0,
                IAppSettingManager.ModuleType.APP, "cloud_store_entrance_point", false);
    }

    /**
     * 记录云存储入口已经展示
     */
    public static void markCloudStoreEntranceShown() {
        AppSettingProvider.getSettings().putBoolean(0,
                IAppSettingManager.ModuleType.APP, "cloud_store_entrance_point", true);
    }
}
