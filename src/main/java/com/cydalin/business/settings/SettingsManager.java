/*
 * Hands out the app's settings objects: a new LaunchSettings on each call, one AppSettingManager
 * built lazily on the application context, and the notification settings from SettingsProvider.
 */
package com.cydalin.business.settings;

import com.cydalin.business.settings.config.NotifySettings;
import com.cydalin.business.settings.impl.AppSettingManager;
import com.cydalin.business.settings.impl.LaunchSettings;
import com.cydalin.business.settings.interfaces.IAppSettingManager;
import com.cydalin.business.settings.interfaces.ILaunchSettings;
import com.cydalin.main.AppContext;

public class SettingsManager {

    private static IAppSettingManager mAppSettingManager = null;

    public static ILaunchSettings getLaunchSettings(){
        // LaunchSettings holds no fields and delegates to AppSharedDataUtils, so each new instance
        // reads the same stored values.
        return new LaunchSettings();
    }

    public static IAppSettingManager getAppSettingManager() {
        // The first call creates the manager from AppContext's application. The field is static,
        // so every later call returns that same instance.
        if( mAppSettingManager == null){
            mAppSettingManager = new AppSettingManager(AppContext.getInstance().getApplication());
        }
        return mAppSettingManager;
    }

    /**
     * The notification settings; the same object {@link SettingsProvider} hands out.
     */
    public static NotifySettings getNotifySettings() {
        return SettingsProvider.getInstance();
    }

    public static NotifySettings getInstance() {
        return getNotifySettings();
    }
}
