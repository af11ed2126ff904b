/*
 * Persists two collection-related values in the app-module settings store from ServiceLocator: a
 * usage counter stored as an int and the last upload time stored as formatted text. The setting
 * manager is fetched again on every call, so nothing is cached here. The getter and setter for the
 * time must share the "yyyyMMdd_HHmmZ" pattern, because the stored string is parsed back with it.
 */
package com.cydalin.spotmau.collection;

import android.text.TextUtils;

import app.service.ServiceLocator;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 记录采集模块相关的配置。
 * 目前主要是记录最后一次上报的时间 和用户打开app的次数
 */
public class CollectionSettingsHelper {
    private static final String KEY_USAGE_COUNT = "usage_cnt";
    private static final String KEY_USAGE_LAST_TS = "usage_time";

    /**
     * 保存用户打开app的次数
     */
    public static void setUsageCount(int usageCount) {
        ServiceLocator.getSettingManager(false).putInt(0, IAppSettingManager.ModuleType.APP, KEY_USAGE_COUNT, usageCount);
    }

    public static int getUsageCount() {
        // Reads back 0 when the count was never stored.
        return ServiceLocator.getSettingManager(false).getInt(0, IAppSettingManager.ModuleType.APP, KEY_USAGE_COUNT, 0);
    }

    public static Date getLastUploadTime() {
        String tm = ServiceLocator.getSettingManager(false).getString(0, IAppSettingManager.ModuleType.APP, KEY_USAGE_LAST_TS);
        // Returns null both when nothing is stored and when the stored text fails to parse, so
        // callers cannot tell the two cases apart.
        if (TextUtils.isEmpty(tm)) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyyMMdd_HHmmZ").parse(tm);
        } catch (ParseException e) {
            SpLogger.logWarn("CollectionSettingsHelper", "get last ul time err="+e);
            return null;
        }
    }

    public static void setLastUploadTime(Date date) {
        if (date == null) {
            return;
        }

        try {
            IAppSettingManager manager = ServiceLocator.getSettingManager(false);
            // The pattern keeps only minutes and a zone offset, so seconds are dropped: a time of
            // 14:05:59 is read back as 14:05:00.
            String tm = new SimpleDateFormat("yyyyMMdd_HHmmZ").format(date);
            manager.putString(0, IAppSettingManager.ModuleType.APP, KEY_USAGE_LAST_TS, tm);
        } catch (Exception e) {
            SpLogger.logWarn("CollectionSettingsHelper", "set last ul time err="+e);
        }
    }
}
