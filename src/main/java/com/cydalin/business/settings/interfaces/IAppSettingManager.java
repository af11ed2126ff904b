/*
 * Declares the settings contract: SSID, temperature unit, message notice, sound, vibration, device
 * group type, system values by key, and a map of all settings. It also declares the action string
 * and extra key constants that a settings-change notification can use.
 */
package com.cydalin.business.settings.interfaces;

import com.cydalin.business.settings.bean.CBox;
import com.cydalin.spotmau.settings.bean.GroupType;
import com.cydalin.business.settings.bean.SsidSettingBean;

import java.util.Map;

public interface IAppSettingManager {
	/**
	 * Both constants are shared by every implementer and caller, so changing either value must be
	 * matched everywhere they are used.
	 */
	public static final String SETTING_CHANGED_ACTION = "com.e1719.app.SETTINGS_CHANGED";
	public static final String SETTING_DATA = "setting_data";

	public void setSsid(SsidSettingBean bean);

	public SsidSettingBean getSsid();

	public String getTempUnitSetting();

	public void saveTempUnitSetting(String unit);

	public CBox getCBoxSetting();

	public boolean isMsgNoticeOn();

	public void saveMsgNoticeSetting(boolean on);

	public boolean getSoundSetting();

	public void saveSoundSetting(boolean on);

	public boolean getVibrateSetting();

	public void saveVibrateSetting(boolean on);

	public void saveDeviceGroupType(GroupType type);

	public GroupType readDeviceGroupType();

	public String getSystemSetting(String key);

	public Map getAll();

	public void notifySettingsChanged(Map<String, Object> settings);

	public String showDeviceSettings(String showsettingData);

}
