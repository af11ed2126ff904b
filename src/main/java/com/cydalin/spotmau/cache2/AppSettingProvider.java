/*
 * Hands out two lazily created, process-wide setting managers: a plain one backed by
 * SharedPreferences and one that encrypts string values. Each static getter builds its manager on
 * first call and returns that same instance afterwards.
 */
package com.cydalin.spotmau.cache2;

import com.cydalin.spotmau.settings.impl.AppSettingManagerImpl;
import com.cydalin.spotmau.settings.impl.EncryptedAppSettingManager;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

public class AppSettingProvider {

    private static IAppSettingManager settings;
    private static IAppSettingManager encryptedSettings;

    public static IAppSettingManager getEncryptedSettings() {
        if (encryptedSettings == null) {
            encryptedSettings = new EncryptedAppSettingManager();
        }
        return encryptedSettings;
    }

    public static IAppSettingManager getSettings() {
        if (settings == null) {
            settings = new AppSettingManagerImpl();
        }
        return settings;
    }
}
