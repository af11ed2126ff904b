/*
 * Payload giving a device's IP, MAC and port, its product id and version, and its password and
 * bind flags. Unlike the request payloads it defines no reply type, and valid returns 0.
 */
package com.cydalin.core.coap.bean;

import com.cydalin.core.command.bean.Payload;

public class CDevOnlinePayload extends Payload {
	public String dev_ip;
	public String dev_mac;
	public String dev_port;
	/**
	 * pdt_id and dev_port are strings here, while CFindResPayload holds them as an int and a
	 * short.
	 */
	public String pdt_id;
	public String dev_ver;
	public int need_pwd;
	public boolean is_bind = false;
	@Override
	public int valid() {
		return 0;
	}
	@Override
	public String toString() {
		return "CDevOnlinePayload [dev_ip=" + dev_ip + ", dev_mac=" + dev_mac
				+ ", dev_port=" + dev_port + ", pdt_id=" + pdt_id + ", dev_ver=" + dev_ver
				+ ", need_pwd=" + need_pwd + ", is_bind=" + is_bind + "]";
	}
	
	
}
