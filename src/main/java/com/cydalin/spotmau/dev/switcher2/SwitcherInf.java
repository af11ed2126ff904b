/*
 * Holds a switch's extended data from the cloud: device id, name, the raw channel list, and the
 * per-channel names in name_setting. getChannelName() maps "ch1".."ch3" to a stored non-empty name
 * or to the default "开关N".
 */
package com.cydalin.spotmau.dev.switcher2;

import android.text.TextUtils;

import com.cydalin.spotmau.coredev.hal.DeviceExtendData;

import java.util.ArrayList;

public class SwitcherInf implements DeviceExtendData {
    public String device_id;// 开关设备ID
    public String name;// 开关名称
    public ArrayList<LegacyChannel> channels;// 通道列表

    public ChannelSet name_setting;// 开关路名

    /**
     * Any other channel id returns an empty string, and a null name_setting yields the defaults.
     */
    public String getChannelName(String channel){
        if (channel.equals("ch1")) {
            return name_setting==null||TextUtils.isEmpty(name_setting.ch1)?"开关1":name_setting.ch1;
        } else if (channel.equals("ch2")) {
            return name_setting==null||TextUtils.isEmpty(name_setting.ch2)?"开关2":name_setting.ch2;
        } else if (channel.equals("ch3")) {
            return name_setting==null|| TextUtils.isEmpty(name_setting.ch3)?"开关3":name_setting.ch3;
        }
        return "";
    }
    @Override
    public String toString() {
        return "SwitcherInf [" + "device_id=" + device_id + ", name=" + name
                + ", channels=" + channels + ", channelSet=" + name_setting
                + "]";
    }
}
