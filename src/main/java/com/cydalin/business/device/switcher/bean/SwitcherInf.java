/*
 * Holds a switch device's id, name and channel list. SwitcherDevice stores it as JSON extend data
 * and uploads it whole to the cloud.
 */
package com.cydalin.business.device.switcher.bean;

import com.cydalin.core.hal.bean.ExtendData;

import java.util.ArrayList;

/**
 * 开关 信息列表
 */
public class SwitcherInf implements ExtendData
{
    public String device_id;
    public String name; // 此字段表示当前设备名字 区别于"ch"+1
    public ArrayList<ChannelInf> channels;




	@Override
	public String toString() {
		return "SwitcherInf [device_id=" + device_id + ", name=" + name + ", channels=" + channels + "]";
	}


}
