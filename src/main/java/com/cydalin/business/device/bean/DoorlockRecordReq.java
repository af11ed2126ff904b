/*
 * Groups the query fields for fetching door-lock records, set and read directly since every field
 * is public. toString lists them in a different order from the declarations, with limit after
 * compare.
 */
package com.cydalin.business.device.bean;

public class DoorlockRecordReq {
	public int limit;
	public String device_id;
	public String user_token;
	public String time_point;
	public String compare;
	public String username;
	public int lock_user_id;
	@Override
	public String toString() {
		return "DoorlockRecordReq{" +
				"device_id='" + device_id + '\'' +
				", user_token='" + user_token + '\'' +
				", time_point='" + time_point + '\'' +
				", compare='" + compare + '\'' +
				", limit=" + limit +
				", username='" + username + '\'' +
				", lock_user_id=" + lock_user_id +
				'}';
	}
}
