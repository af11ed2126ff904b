/*
 * Keeps upgrade flags in the app settings manager, all under module APP with first argument 0: a
 * test-mode flag that lapses three days after it was last set, and a need-upgrade flag.
 */
package com.cydalin.spotmau.upgrade.utils;

import app.service.ServiceLocator;

import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager.ModuleType;

public class UpgradeSettings {

    public static boolean isTestMode() {
        IAppSettingManager m = ServiceLocator.getSettingManager(false);
        long utime = m.getLong(0, ModuleType.APP, "upgrde_istest_time", 0L);
        long now = System.currentTimeMillis();

        // 3 * 24 * 60 * 60 * 1000 is 259200000 ms; with a timestamp older than that, or the
        // default 0, false is returned whatever flag is stored.
        if (now - utime > (long) (3 * 24 * 60 * 60) * 1000) {
            return false; // 3天的有效时间
        }
        return m.getBoolean(0, ModuleType.APP, "upgrde_istest", false);
    }

    public static void setTestMode(boolean test) {
        IAppSettingManager m = ServiceLocator.getSettingManager(false);
        m.putBoolean(0, ModuleType.APP, "upgrde_istest", test);
        // Each write stores the current time too, false included, which restarts the three-day
        // window.
        m.putLong(0, ModuleType.APP, "upgrde_istest_time", System.currentTimeMillis());
    }

    /**
     * 是否需要升级
     */
    public static boolean needUpgrade() {
        IAppSettingManager m = ServiceLocator.getSettingManager(false);
        return m.getBoolean(0, ModuleType.APP, "need_upgrade", false);
    }

    /**
     * 设置是否需要升级
     */
    public static void setNeedUpgrade(boolean upgrade) {
        IAppSettingManager m = ServiceLocator.getSettingManager(false);
        m.putBoolean(0, ModuleType.APP, "need_upgrade", upgrade);
    }

}
