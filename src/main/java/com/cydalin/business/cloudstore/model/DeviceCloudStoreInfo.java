/*
 * Current cloud-storage status of one device as read from the server, with helpers that classify
 * its package as VIP, gift or permanent. A static factory builds a normal-type record with a
 * 30-day period and expiry for a given device id.
 */
package com.cydalin.business.cloudstore.model;

public class DeviceCloudStoreInfo {
	/**
	 * 设备ID
	 */
	public String device_id;
	public long used;
	/**
	 * 客户的套餐类型
	 */
	public String type;
	/**
	 * 状态
	 */
	public String status;
	/**
	 * 云存储时长
	 */
	public int period;
	/**
	 * 开始时间和结束时间，结束时间为 0001-01-01T00:00:00Z 时表示永久
	 */
	public String start_time;
	public String end_time;
	/**
	 * < 0 为永久
	 */
	public int expire_day;

	public static final String TYPE_VIP = "vip";
	public static final String TYPE_GIFT = "gift";
	public static final String TYPE_NORMAL = "normal";

	/**
	 * Fields not set here keep Java defaults: used is 0, while status, start_time and end_time are
	 * null.
	 */
	public static DeviceCloudStoreInfo buildDefaultCloudStoreInfo(String did) {
		DeviceCloudStoreInfo info = new DeviceCloudStoreInfo();
		info.device_id = did;
		info.type = TYPE_NORMAL;
		info.period = 30;
		info.expire_day = 30;
		return info;
	}

	public boolean isForeverEffectPackage() {
		// Either test alone is enough. For example, expire_day -1 with any end_time gives true,
		// and so does expire_day 30 with end_time "0001-01-01T00:00:00Z". A record from
		// buildDefaultCloudStoreInfo (expire_day 30, end_time null) gives false.
		return this.expire_day < 0 || "0001-01-01T00:00:00Z".equals(this.end_time);
	}

	public boolean isGiftPackage() {
		return TYPE_GIFT.equals(this.type);
	}

	public boolean isVIPPackage() {
		return TYPE_VIP.equals(this.type);
	}

	@Override
	public String toString() {
		return "DevCloudStoreInfo{" +
				"device_id='" + device_id + '\'' +
				", used=" + used +
				", type='" + type + '\'' +
				", status='" + status + '\'' +
				", period=" + period +
				", start_time=" + start_time +
				", end_time=" + end_time +
				", expire_day=" + expire_day +
				'}';
	}
}
