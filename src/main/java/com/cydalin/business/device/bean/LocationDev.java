/*
 * Holds one device entry for a location listing, pairing the core Device with display state such
 * as an expanded flag, a connection state and a channel list. Its defaults mark it as not a
 * switcher, not controlling all, not expanded and with channelNum -1, and toString prints every
 * field.
 */
package com.cydalin.business.device.bean;

import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.Device;

import java.util.List;

public class LocationDev {
	public boolean isSwitcher = false;
	public int channelNum = -1;
	public boolean ctrAll = false;
	public Device device;

	public String devId;
	public String devName;
	public String channelPopId;
	public int status;
	public boolean isExpand = false;
	public List<LocationDevChannel> locationChannelS;
	public DeviceConnectState state;

	@Override public String toString() {
		return "LocationDev{" +
				"isSwitcher=" + isSwitcher +
				", channelNum=" + channelNum +
				", ctrAll=" + ctrAll +
				", device=" + device +
				", devId='" + devId + '\'' +
				", devName='" + devName + '\'' +
				", channelPopId='" + channelPopId + '\'' +
				", status=" + status +
				", isExpand=" + isExpand +
				", locationChannelS=" + locationChannelS +
				", state=" + state +
				'}';
	}
}
