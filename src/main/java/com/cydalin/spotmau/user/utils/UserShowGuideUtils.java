/*
 * Records which in-app guides the user has seen. Guides are grouped, and each group shares one
 * integer bitmask in app settings keyed by the group name. A GuideKey names its group and its bit
 * position; isGuideShown tests that bit, and markGuideShown sets it and writes the mask back.
 */
package com.cydalin.spotmau.user.utils;

import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

/**
 * 用户引导展示标识
 */

public class UserShowGuideUtils {

    /**
     * Codes must stay unique within one mType and lie in 0..31, because Java masks int shift
     * distances to five bits; a code of 32 would land on bit 0 again.
     */
    public enum GuideKey {
        HOME_CARD("home_guide", 0),
        HOME_MSG("home_guide", 1),
        HOME_BACK("home_guide", 2),

        DEV_TAB_ITEM("dev_tab_guide", 0),
        DEV_TAB_SET("dev_tab_guide", 1),

        SCENE_TAB_ITEM("scene_tab_guide", 0),

        PERSON_TAB_QRCODE("setting_guide", 0),
        PERSON_TAB_SET("setting_guide", 1),
        FAMILY_FACE("setting_guide", 2),
        FAMILY_VOICE_BOX("setting_guide", 3),
        FAMILY_ADD_MEMBER("setting_guide", 4),
        USER_FACE("setting_guide", 5),
        USER_WECHAT_BIND("setting_guide", 6),
        MSG_SET("setting_guide", 7),

        MDB_HOR("dev_mdb_guide", 0),
        MDB_ALBUM("dev_mdb_guide", 1),
        MDB_SHRINK("dev_mdb_guide", 2),
        MDB_LIGHT("dev_mdb_guide", 3),
        MDB_FACE_MEM("dev_mdb_guide", 4),
        MDB_FACE_MARK("dev_mdb_guide", 5),
        MDB_CALL_ADD("dev_mdb_guide", 6),
        MDB_SCREEN_ON("dev_mdb_guide", 7),
        MDB_BREATHING_LIGHT("dev_mdb_guide", 8),
        MDB_TALK("dev_mdb_guide", 9),
        MDB_WIFI("dev_mdb_guide", 10),
        MDB_POWER("dev_mdb_guide", 11);


        public String mType; //类型 一个类型对应一个mFlag
        public int mCode; //码值 0为第一个

        GuideKey(String type, int code) {
            this.mType = type;
            this.mCode = code;
        }
    }

    /**
     * 是否是已经展示的指导
     */
    public static boolean isGuideShown(GuideKey key) {
        int flag = getGuideBits(key.mType);
        // Example: MDB_LIGHT has code 3, so bit = 8; a stored mask of 9 (binary 1001) gives 8 & 9
        // != 0, so the guide counts as shown.
        int bit = 1 << key.mCode;
        return (bit & flag) != 0;
    }

    /**
     * 保存已经展示的指导
     */
    public static void markGuideShown(GuideKey key) {
        int flag = getGuideBits(key.mType);
        // The OR keeps the bits already set for other guides in the same group.
        flag |= (1 << key.mCode);
        AppSettingProvider.getSettings().putInt(1, IAppSettingManager.ModuleType.USER, key.mType, flag);
    }

    /**
     * 获得类型对应的flag
     */
    private static int getGuideBits(String type) {
        // A default of 0 means no guide in the group has been shown yet.
        return AppSettingProvider.getSettings().getInt(1, IAppSettingManager.ModuleType.USER, type, 0);
    }
}
