package com.cydalin.business.settings;

import com.cydalin.business.settings.manager.SettingsManager;
import com.cydalin.main.AppContext;

/**
 * Hands out the one settings object of the app, built on first use.
 */
public class SettingsProvider {

    private static SettingsManager settings;

    public static synchronized SettingsManager getInstance() {
        if (settings == null) {
            settings = new SettingsManager(AppContext.getInstance().getApplication());
        }
        return settings;
    }

    public static SettingsManager getSettings() {
        return getInstance();
    }

    public static SettingsManager getSettingsManager() {
        return getInstance();
    }
}
