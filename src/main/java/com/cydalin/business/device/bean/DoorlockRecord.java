/*
 * Holds one entry of a door-lock record list in public fields. toString prints every field,
 * quoting the string ones and appending the nested data object's own text.
 */
package com.cydalin.business.device.bean;

public class DoorlockRecord {
	public String id;
	public String action;
	public String msg;
	public int lock_user_id;
	public int user_id;
	public String username;
	public String user_avatar;
	public String md5_file;
	public String ctime;
	public String go;
	public int level;
	/**
	 * params is typed Object, so toString shows whatever that object's own toString returns, or
	 * "null".
	 */
	public Object params;
	public DoorlockRecordData data;
	@Override
	public String toString() {
		return "DoorlockRecord{" +
				"id='" + id + '\'' +
				", action='" + action + '\'' +
				", msg='" + msg + '\'' +
				", lock_user_id=" + lock_user_id +
				", user_id=" + user_id +
				", username='" + username + '\'' +
				", user_avatar='" + user_avatar + '\'' +
				", md5_file='" + md5_file + '\'' +
				", ctime='" + ctime + '\'' +
				", go='" + go + '\'' +
				", level=" + level +
				", params=" + params +
				", data=" + data +
				'}';
	}
}
