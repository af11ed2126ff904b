package com.cydalin.spotmau.settings.bean;

import java.io.Serializable;

/**
 * The Wi-Fi network (ssid and password) the user picked for configuring a device onto it.
 */
public class WifiConfigBean implements Serializable {
    private static final long serialVersionUID = 1L;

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
}
