/*
 * Stores and reads the sms_link_skip string in the app-module settings of the manager returned by
 * ServiceLocator. Each call fetches the manager again and passes 0 as the first argument.
 */
package com.cydalin.ui.guide.helper;

import app.service.ServiceLocator;

import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

public class SmsLinkSettings {
    private static final String KEY_SMS_LINK_SKIP = "sms_link_skip";
    public static String getSmsLinkSkip() {
        IAppSettingManager manager = ServiceLocator.getSettingManager(false);
        return manager.getString(0, IAppSettingManager.ModuleType.APP, KEY_SMS_LINK_SKIP);
    }
    public static void setSmsLinkSkip(String value) {
        IAppSettingManager manager = ServiceLocator.getSettingManager(false);
        manager.putString(0, IAppSettingManager.ModuleType.APP, KEY_SMS_LINK_SKIP, value);
    }
}
