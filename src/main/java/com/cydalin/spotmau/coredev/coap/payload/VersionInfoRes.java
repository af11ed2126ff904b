/*
 * Event payload that adds old and new firmware versions and a ctime to the inherited pdt_id and
 * thread.
 */
package com.cydalin.spotmau.coredev.coap.payload;

/**
 * 版本升级事件负载
 */

public class VersionInfoRes extends EventPayload {

    public static final String TAG = "k0";

	/**
	 * 旧固件版本
	 */
	public String old_ver;

	/**
	 * 新固件版本
	 */
	public String new_ver;
	
	
	/**
	 * 时间
	 */
	public int ctime;
	

}
