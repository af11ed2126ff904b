/*
 * Holds string constants naming device properties; the static initializer builds the arrays once,
 * when the class is first loaded.
 */
package com.cydalin.spotmau.dev.ipc;

/**
 * 字符串常量
 */
public class ObfuscatedStringTable {
    /**
     * 移动侦测属性
     */
    public static final String[] MOTION_KEYS;

    static {
        String[] versionKeys = {
                "version"
        };
        // 设备属性
        String[] devKeys = {
                "run_status",
                "rec_vid_setting",
                "led_status",
                "light_mode",
                "light_status",
                "alert_sens"
        };
        // Motion-detection property names; this is the only array stored in a field, so it is the
        // only one other code can reach.
        MOTION_KEYS = new String[]{
                "motion_detect_sens",
                "motion_detect",
                "motion_detect_pic",
                "motion_detect_video"
        };
        String[] utilKeys = {
                "video_flip",
                "volume",
                "alarm_audio_type"
        };
        // 存储属性
        String[] storageKeys = {
                "sd_total_cap",
                "sd_used_cap",
                "wifi_ssid",
                "signal"
        };
    }


}
