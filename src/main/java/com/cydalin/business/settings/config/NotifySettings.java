package com.cydalin.business.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalin.business.settings.SettingsManager;
import com.cydalin.business.settings.bean.SsidSettingBean;

/**
 * The user's notification and video settings, kept in shared preferences: alerts, full-screen
 * alerts, ringing (the notification sound), vibration, the network video may play on and the
 * zone shown first. The Wi-Fi used to add devices is kept by the app setting manager.
 */
public class NotifySettings {

    static final String PREFS_NAME = "notify_settings";
    static final String KEY_ALERT = "alert_enabled";
    static final String KEY_FULL_ALERT = "full_alert_enabled";
    static final String KEY_RING = "ring_enabled";
    static final String KEY_VIBRATE = "vibrate_enabled";
    static final String KEY_VIDEO_NET_TYPE = "video_net_type";
    static final String KEY_TOP_ZONE = "top_zone_";

    private final SharedPreferences prefs;

    public NotifySettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAlertEnabled() {
        return prefs.getBoolean(KEY_ALERT, true);
    }

    public void setAlertEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ALERT, enabled).apply();
    }

    public boolean isFullAlertEnabled() {
        return prefs.getBoolean(KEY_FULL_ALERT, true);
    }

    public void setFullAlertEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_FULL_ALERT, enabled).apply();
    }

    public boolean isRingEnabled() {
        return prefs.getBoolean(KEY_RING, true);
    }

    public void setRingEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_RING, enabled).apply();
    }

    /**
     * The notification sound is the ring setting.
     */
    public boolean isSoundEnabled() {
        return isRingEnabled();
    }

    public boolean isVibrateEnabled() {
        return prefs.getBoolean(KEY_VIBRATE, true);
    }

    public void setVibrateEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_VIBRATE, enabled).apply();
    }

    /**
     * 0 (the default) lets video play on any network.
     */
    public int getVideoNetType() {
        return prefs.getInt(KEY_VIDEO_NET_TYPE, 0);
    }

    public void setVideoNetType(int type) {
        prefs.edit().putInt(KEY_VIDEO_NET_TYPE, type).apply();
    }

    public void setNetType(int type) {
        setVideoNetType(type);
    }

    /**
     * The zone a user put on top of the zone list.
     */
    public void setTopZone(int userId, int zoneId) {
        prefs.edit().putInt(KEY_TOP_ZONE + userId, zoneId).apply();
    }

    public SsidSettingBean getSsidSetting() {
        return SettingsManager.getAppSettingManager().getSsid();
    }

    public void setSsidSetting(SsidSettingBean bean) {
        SettingsManager.getAppSettingManager().setSsid(bean);
    }

    public void saveSsidSetting(SsidSettingBean bean) {
        setSsidSetting(bean);
    }
}
