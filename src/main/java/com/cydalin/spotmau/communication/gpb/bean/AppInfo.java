/*
 * Plain holder of app id, name, OS info, resource and version, filled by setters; only the version
 * getter changes what it returns.
 */
package com.cydalin.spotmau.communication.gpb.bean;

/**
 * app信息
 */
public class AppInfo {

	private String appId;
    private String appName;
    private String appOsInfo;
    private String appResource;
    private String appVer;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppOsInfo() {
        return appOsInfo;
    }

    public String getAppResource() {
        return appResource;
    }

    public String getAppVer() {
        // Returns the larger of appVer and "2.50.00" by String.compareTo, which compares character
        // by character: "2.60.00" comes back as is, "2.10.00" becomes "2.50.00", and "10.0.0" also
        // becomes "2.50.00" because '1' sorts before '2'.
        return "2.50.00".compareTo(appVer)<=0 ? appVer :"2.50.00";
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppOsInfo(String appOsInfo) {
        this.appOsInfo = appOsInfo;
    }

    public void setAppResource(String appResource) {
        this.appResource = appResource;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }
}
