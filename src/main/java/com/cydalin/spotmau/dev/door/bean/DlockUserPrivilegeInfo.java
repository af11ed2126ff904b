/*
 * Serializable privilege record for one lock user. It holds enable, admin, remote and multi-lock
 * flags, an auth method with an optional count or time buckets, profile details, and lists of
 * password, fingerprint and card ids. toString prints every field, and the id lists appear through
 * the inner classes' short forms.
 */
package com.cydalin.spotmau.dev.door.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DlockUserPrivilegeInfo implements Serializable {
	public int op_type = 0;  // 操作类型
	public String user_id;
	public int privil_id;//特权id

	public boolean enable = true;  // 用户特权是否启用
	public boolean admin_privil = false;  // 管理员特权
	public boolean remote_unlock = false;  // 远程开锁特权
	/**
	 * Boolean wrapper, so null stays distinct from false, unlike the primitive flags above.
	 */
	public Boolean unlock_multi_lock = null;  // 多重开锁特权

	public int auth_method = 0;  // 0x01: 临时特权，启用auth_count 0x80: 周期特权，启用auth_time_buckets
	/** 允许使用的次数 */
	public Integer auth_count = null;
	/**
	 * Each bucket is a DlockPrivilegeTimeInfo, whose equals compares schedules and ignores the
	 * name.
	 */
	public ArrayList<DlockPrivilegeTimeInfo> auth_time_buckets;

	public String nick_name;
	public String avatar;
	public String phone;

	public ArrayList<PwdInfo> pwd_id;
	public ArrayList<FingerInfo> fp_id;
	public ArrayList<CardInfo> card_id;

	/**
	 * Sets only the two ids; the rest keep their defaults: enable true, admin_privil and
	 * remote_unlock false, unlock_multi_lock and auth_count null.
	 */
	public DlockUserPrivilegeInfo(String userId, int privilId) {
		user_id = userId;
		privil_id = privilId;
	}

	public DlockUserPrivilegeInfo() {
	}

	@Override
	public String toString() {
		return "DlockUserPrivilegeInfo{" +
				"op_type=" + op_type +
				", user_id=" + user_id +
				", privil_id=" + privil_id +
				", enable=" + enable +
				", admin_privil=" + admin_privil +
				", remote_unlock=" + remote_unlock +
				", unlock_multi_lock=" + unlock_multi_lock +
				", auth_method=" + auth_method +
				", auth_count=" + auth_count +
				", auth_time_buckets=" + auth_time_buckets +
				", nick_name=" + nick_name +
				", avatar=" + avatar +
				", phone=" + phone +
				", pwd_id=" + pwd_id +
				", fp_id=" + fp_id +
				", card_id=" + card_id +
				'}';
	}



	public class PwdInfo implements Serializable {
		public int id;

		@Override
		public String toString() {
			return "{" + "id=" + id + '}';
		}
	}

	public class FingerInfo implements Serializable {
		public int id;
		public int type;  // 类型 1=已上报离线数据 2=未上报离线数据

		@Override
		public String toString() {
			return "{" + "id=" + id + ", type=" + type + '}';
		}
	}

	public class CardInfo implements Serializable {
		public int id;

		@Override
		public String toString() {
			return "{" + "id=" + id + '}';
		}
	}
}
