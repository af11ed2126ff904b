/*
 * One serializable door lock log entry holding text, ids, user and lock display data, timestamps,
 * and free-form params and data. getMsg appends the lock user id to msg, zero-padded to at least
 * three digits.
 */
package com.cydalin.spotmau.dev.door.bean;

import java.io.Serializable;
import java.util.HashMap;

public class DoorlockRecord implements Serializable{
	public String id;
	public String action;
	public String msg;
	public int lock_user_id;
	public int user_id;
	public String username;
	public String user_avatar;
	public String lock_avatar;
	public String md5_file;
	public String ctime;
	public String go;
	public int level;
	public String title;
	public String headTime;
	public Object params;
	public HashMap<String,Object> data;
	public String lock_nickname;

	/**
	 * For example, msg "Unlocked" with lock_user_id 7 gives "Unlocked (ID:007)" and 42 gives
	 * "(ID:042)"; 100 or more is left unpadded. A null msg prints as "null".
	 */
	public String getMsg() {
		String ms;
		if (lock_user_id < 10) {
			ms = "00" + lock_user_id;
		} else if (lock_user_id < 100) {
			ms = "0" + lock_user_id;
		} else {
			ms = lock_user_id + "";
		}

		return msg + " (ID:" + ms +")";
	}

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
				", lock_nickname=" + lock_nickname +
				'}';
	}
}
