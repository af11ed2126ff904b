package com.cydalin.business.settings.bean;

/**
 * The Wi-Fi network (SSID and password) last used to add a device, saved as JSON in the settings.
 */
public class SsidSettingBean {

    private String ssid;
    private String password;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "SsidSettingBean{ssid='" + ssid + "'}";
    }
}
