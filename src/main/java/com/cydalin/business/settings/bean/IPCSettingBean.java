package com.cydalin.business.settings.bean;

/**
 * Camera settings kept by {@link com.cydalin.business.settings.impl.IpcSettingsPreference} as JSON.
 */
public class IPCSettingBean {
}
