package com.cydalin.ui.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalin.spotmau.main.App;

/**
 * Whether the family screen marks its cloud storage item with a red dot: shown until the user
 * opens the cloud storage page once.
 */
public class CloudNoticePrefs {

    private static final String PREFS = "cloud_notice";
    private static final String KEY_SHOW_RED_DOT = "show_red_dot";

    private static SharedPreferences getPrefs() {
        return App.getInstance().getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean shouldShowRedDot() {
        return getPrefs().getBoolean(KEY_SHOW_RED_DOT, true);
    }

    public static void setShowRedDot(boolean show) {
        getPrefs().edit().putBoolean(KEY_SHOW_RED_DOT, show).apply();
    }
}
