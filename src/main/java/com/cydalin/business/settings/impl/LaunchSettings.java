/*
 * Reads and writes launch-time values through AppSharedDataUtils: whether the splash has run, the
 * last stored app version name, the unzip state, and Wi-Fi passwords by SSID.
 */
package com.cydalin.business.settings.impl;

import com.cydalin.business.settings.interfaces.ILaunchSettings;
import com.cydalin.common.util.AppSharedDataUtils;

public class LaunchSettings implements ILaunchSettings {
    @Override
    public boolean hasLaunch() {
        return AppSharedDataUtils.getBooleanData("splash_launch", "hasLaunch");
    }

    @Override
    public void setLaunchStatus(boolean hasLaunch) {
        AppSharedDataUtils.setBooleanData("splash_launch", "hasLaunch", hasLaunch);
    }

    @Override
    public void setNewAppVersion(String version) {
        // Overwrites the single stored version name. getOldAppVersion reads the same store and
        // key, so it returns whatever was last saved here.
        AppSharedDataUtils.setStringData("ez_shared_version", "v_name", version);
    }

    @Override
    public String getOldAppVersion() {
        return AppSharedDataUtils.getStringData("ez_shared_version", "v_name");
    }

    @Override
    public void setUnZipState(boolean isUnZip) {
        AppSharedDataUtils.setBooleanData("ez_shared_zip", "is_unzip", isUnZip);
    }

    @Override
    public boolean getUnZipState() {
        return AppSharedDataUtils.getBooleanData("ez_shared_zip", "is_unzip");
    }

	@Override
	public void saveWifiPwd(String ssid,String  pwd) {
		// Each SSID gets its own store named "wifi_" plus the SSID, with the SSID also used as the
		// key, so saving again for one SSID replaces its password.
		AppSharedDataUtils.setStringData("wifi_"+ssid, ssid, pwd);
	}

	@Override
	public String getWifiPwd(String ssid) {
		return AppSharedDataUtils.getStringData("wifi_"+ssid, ssid);
	}
}
