/*
 * Holds one entry of a device's upgrade history as public fields; toString prints every field for
 * logging.
 */
package com.cydalin.spotmau.coredev.cloud.bean;

/**
 * 设备升级历史信息
 */
public class DeviceUpgradeInfo {
    public String id;
    public String old_version;
    public String new_version;
    public String ctime;
    public int    result;

    @Override
    public String toString(){
        return "DeviceUpgradeInfo:" + "id=" + id + " old_version=" + old_version + " new_version=" + new_version
                + " ctime=" + ctime + " result=" + result;
    }
}
