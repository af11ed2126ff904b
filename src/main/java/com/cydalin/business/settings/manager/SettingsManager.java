package com.cydalin.business.settings.manager;

import android.content.Context;

import com.cydalin.business.settings.config.NotifySettings;

/**
 * The settings screens' view of {@link NotifySettings}; {@link com.cydalin.business.settings.SettingsProvider}
 * hands out the one instance.
 */
public class SettingsManager extends NotifySettings {

    public SettingsManager(Context context) {
        super(context);
    }
}
