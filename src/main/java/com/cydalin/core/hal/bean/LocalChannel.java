package com.cydalin.core.hal.bean;

/**
 * The device on the local Wi-Fi: its address as found by the LAN scan and the network (gateway) it
 * was found on.
 */
public class LocalChannel extends MessageChannel {

	public String ip;
	public int port = -1;
	public String mac;
	/** SSID of the Wi-Fi the device was found on */
	public String gatewayId;
	public boolean isNeedPwd;
	public boolean isBound;

	public LocalChannel(Device dev) {
		super(dev);
		adapterType = AdapterType.LocalWifi;
	}

	/**
	 * Usable only with a known address.
	 */
	@Override
	public boolean isValid() {
		return ip != null && port >= 0;
	}

	@Override
	public String toString() {
		return "L [ip=" + ip + ", pt=" + port + ", bd=" + isBound + ", g=" + gatewayId + ", pw=" + isNeedPwd + ", con=" + getDeviceConnectState() + "]";
	}
}
