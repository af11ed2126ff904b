/*
 * Carries the nested data of a door-lock record. Here ctime is an int, unlike the record's string
 * ctime, and toString quotes only the two string fields.
 */
package com.cydalin.business.device.bean;

public class DoorlockRecordData {
	public String thread;
	public int mode;
	public String mode_desc;
	public int key;
	public int user_id;
	public int ctime;
	@Override
	public String toString() {
		return "DoorlockRecordData{" +
				"thread='" + thread + '\'' +
				", mode=" + mode +
				", mode_desc='" + mode_desc + '\'' +
				", key=" + key +
				", user_id=" + user_id +
				", ctime=" + ctime +
				'}';
	}
}
