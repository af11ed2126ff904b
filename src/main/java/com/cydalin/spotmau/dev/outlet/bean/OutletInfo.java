/*
 * Cloud-side outlet metadata (name, device id and raw channel list), also handed to callers as
 * DeviceExtendData.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import com.cydalin.spotmau.coredev.hal.DeviceExtendData;

import java.util.ArrayList;

public class OutletInfo implements DeviceExtendData {

    /** 插座名称*/
    public String name;

    /** 插座设备id */
    public String device_id;

    /** 插座通道信息 */
    public ArrayList<Object> channels;
}
