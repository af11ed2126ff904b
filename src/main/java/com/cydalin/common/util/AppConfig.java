/*
 * Reads and writes a few flags and free string values in UpgradePrefs.prefs(), and hands the
 * upgrade flags on to UpgradePrefs' own methods.
 */
package com.cydalin.common.util;

/**
 * Small app settings of the older screens, kept in the app settings file (see UpgradePrefs).
 */
public final class AppConfig {
    private static final String KEY_RADAR_VISIBLE = "radar_visible";
    private static final String KEY_DEVICE_QUERY_PENDING = "device_query_pending";
    /**
     * Keeps values from save and get apart from the other keys in the same file. save("city", v)
     * stores v under "value_city".
     */
    private static final String KEY_PREFIX_VALUE = "value_";

    private AppConfig() {
    }

    public static boolean hasNewVersion() {
        return UpgradePrefs.isNewVersionAvailable();
    }

    public static boolean isNewVersionViewed() {
        return UpgradePrefs.isUpgradeUiShown();
    }

    public static void setNewVersionViewed(boolean viewed) {
        UpgradePrefs.setUpgradeUiShown(viewed);
    }

    public static boolean isRadarVisible() {
        // False until setRadarVisible has stored a value.
        return UpgradePrefs.prefs().getBoolean(KEY_RADAR_VISIBLE, false);
    }

    public static void setRadarVisible(boolean visible) {
        // apply updates the in-memory copy at once and writes the file in the background, so a
        // read right after sees the new value.
        UpgradePrefs.prefs().edit().putBoolean(KEY_RADAR_VISIBLE, visible).apply();
    }

    public static boolean isDeviceQueryPending() {
        return UpgradePrefs.prefs().getBoolean(KEY_DEVICE_QUERY_PENDING, false);
    }

    public static void setDeviceQueryPending(boolean pending) {
        UpgradePrefs.prefs().edit().putBoolean(KEY_DEVICE_QUERY_PENDING, pending).apply();
    }

    public static void save(String key, String value) {
        UpgradePrefs.prefs().edit().putString(KEY_PREFIX_VALUE + key, value).apply();
    }

    public static String get(String key) {
        // Null when nothing was saved under this key.
        return UpgradePrefs.prefs().getString(KEY_PREFIX_VALUE + key, null);
    }
}
