package com.cydalin.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Upgrade state kept in the app settings: whether a newer version is known and whether the user
 * has seen the upgrade screen for it. AppConfig reads the same values.
 */
public final class UpgradePrefs {
    static final String PREFS = "app_config";
    static final String KEY_NEW_VERSION = "new_version_available";
    static final String KEY_UI_SHOWN = "upgrade_ui_shown";

    private UpgradePrefs() {
    }

    static SharedPreferences prefs() {
        Context context = ResourceUtils.getContext();
        if (context == null) {
            throw new IllegalStateException("ResourceUtils.init has not been called");
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setNewVersionAvailable(boolean available) {
        prefs().edit().putBoolean(KEY_NEW_VERSION, available).apply();
    }

    public static boolean isNewVersionAvailable() {
        return prefs().getBoolean(KEY_NEW_VERSION, false);
    }

    public static void setUpgradeUiShown(boolean shown) {
        prefs().edit().putBoolean(KEY_UI_SHOWN, shown).apply();
    }

    public static boolean isUpgradeUiShown() {
        return prefs().getBoolean(KEY_UI_SHOWN, false);
    }
}
