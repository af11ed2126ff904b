/*
 * Mutable holder that pairs a device id and version with an upgrade status and optional
 * new-version info. Values go in through setters and come out through getters, and isShouldUpgrade
 * combines status and info.
 */
package com.cydalin.spotmau.coredev.ota.bean;

public class DevUpgradeData {

    /**
     * Zero is the only status that isShouldUpgrade treats as no upgrade.
     */
    private int upgradeStatus;

    private DevNewVerInfo devNewVerInfo;

    private String devId;

    private String ver;


    public String getDevId() {
        return devId;
    }

    public DevNewVerInfo getDevNewVerInfo() {
        return devNewVerInfo;
    }

    public int getUpgradeStatus() {
        return upgradeStatus;
    }

    public String getVer() {
        return ver;
    }

    /**
     * True when status is non-zero or info is present, so status 0 with info set gives true and
     * status 0 with null info gives false.
     */
    public boolean isShouldUpgrade(){
        return upgradeStatus != 0 || devNewVerInfo !=null;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setDevNewVerInfo(DevNewVerInfo devNewVerInfo) {
        this.devNewVerInfo = devNewVerInfo;
    }

    public void setUpgradeStatus(int upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * devId is left out of this text.
     */
    @Override
    public String toString() {
        return "DevUpgradeData{" +
                "ver='" + ver + '\'' +
                ", upgradeStatus=" + upgradeStatus +
                ", devNewVerInfo=" + devNewVerInfo +
                '}';
    }
}
