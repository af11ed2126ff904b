/*
 * Groups a version with its upgrade log entries; toString prints logs through List.toString, which
 * uses each DeviceUpgradeInfo.toString.
 */
package com.cydalin.spotmau.coredev.cloud.bean;

import java.util.List;

/**
 * 设备升级历史列表信息
 */
public class DeviceUpgradeList {
    public String version;
    public List<DeviceUpgradeInfo> logs;

    @Override
    public String toString(){
        return "DevUpgradeList:" + "version=" + version + " logs=" + logs;
    }
}
