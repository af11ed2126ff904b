/*
 * Holds a device's base details, mostly strings, with online_time and product_id as ints; toString
 * prints every field.
 */
package com.cydalin.core.cloudapi.bean;

public class EDeviceBaseInfo {

	public String firmware_version;// 模组固件版本
	/**
	 * Kept as an int, while user_activate_time below is a string.
	 */
	public int online_time;// 首次上线时间
	public String name;// 设备名称
	public int product_id;// 产品ID
	public String mac_address;// MAC地址
	public String type;// 联网类型
	public String activate_factory;//所属离线盒子
	public String user_activate_time;// 云端激活用户的时间

	@Override
	public String toString() {
		return "EDeviceBaseInfo [firmware_version=" + firmware_version
				+ ", online_time=" + online_time + ", name=" + name + ", product_id="
				+ product_id + ", mac_address=" + mac_address + ", type=" + type
				+ ", activate_factory=" + activate_factory + ", user_activate_time=" + user_activate_time + "]";
	}
}
