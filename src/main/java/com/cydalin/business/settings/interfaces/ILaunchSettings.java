/*
 * Declares stored launch state: Wi‑Fi passwords looked up by SSID, launched and unzipped flags,
 * and app version strings.
 */
package com.cydalin.business.settings.interfaces;

public interface ILaunchSettings {
	public String getWifiPwd(String ssid);

	public void saveWifiPwd(String ssid, String pwd);

	public boolean hasLaunch();

	public void setLaunchStatus(boolean launched);

	public boolean getUnZipState();

	public void setUnZipState(boolean unZiped);

	public void setNewAppVersion(String version);

	public String getOldAppVersion();

}
