/*
 * Tracks which guide screens have been shown as bits of one integer stored in app settings under
 * "lockguide". Each string key maps to a fixed bit. isGuideNeeded tests that bit, and
 * markGuideShown ORs it into the stored value, so this class only ever adds flags and never clears
 * them.
 */
package com.cydalin.spotmau.user.utils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

/**
 * Description: 用户指导界面标识
 */

public class GuideFlagUtils {
    private static int getGuideFlags() {
        // -1 is the "never written" default and is treated as no bits set.
        int flag =  AppSettingProvider.getSettings().getInt(1, IAppSettingManager.ModuleType.USER,"lockguide", -1);
        if (-1 == flag) {
            flag = 0;
        }
        return flag;
    }

    public static boolean isGuideNeeded(String key) {
        SpLogger.logDebug("MainController", "getGuideFlag():" + getGuideFlags() + ",getGuideViewIndex(key):" + getGuideBit(key));
        int flag = getGuideFlags();
        // Example: stored flags 32 and key "header" (bit 1<<5 = 32) give 32 & 32 != 0, so the
        // guide is not needed.
        return (flag & getGuideBit(key)) == 0;
    }

    public static void markGuideShown(String key) {
        // Reads the current flags and ORs in the key's bit; with stored 32 and key "member" (16),
        // 48 is written.
        AppSettingProvider.getSettings().putInt(1, IAppSettingManager.ModuleType.USER,"lockguide", getGuideFlags() | getGuideBit(key));
    }

    private static int getGuideBit(String key) {
        // Keys are matched exactly and case-sensitively. Any key not listed keeps bit 1, the same
        // bit as "settime", so such keys share that flag.
        int bit = 1;
        if ("header".equals(key)) {
            bit = 1 << 5;
        } else if ("member".equals(key)) {
            bit = 1 << 4;
        } else if ("addmem".equals(key)) {
            bit = 1 << 3;
        } else if ("thread ".equals(key)) {
            bit = 1 << 2;
        } else if ("bindmem".equals(key)) {
            bit = 1 << 1;
        } else if ("settime".equals(key)) {
            bit = 1;
        } else if ("joinfamily".equals(key)) {
            bit = 1 << 6;
        } else if ("first_lock_set_complete".equals(key)) {
            bit = 1 << 7;
        } else if ("list_los20".equals(key)) {
            bit = 1 << 8;
        } else if ("edit_los20".equals(key)) {
            bit = 1 << 9;
        } else if ("member_los20".equals(key)) {
            bit = 1 << 10;
        } else if ("create_family".equals(key)) {
            bit = 1 << 11;
        }
        return bit;
    }
}
