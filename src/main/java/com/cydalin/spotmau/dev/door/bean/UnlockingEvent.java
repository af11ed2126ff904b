/*
 * Event payload reporting an unlock. mode holds one of the four MODE_UNLOCK_ constants, numbered 1
 * to 4, alongside a key index, a user id and the report time; toString prints all four.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.spotmau.coredev.coap.payload.EventPayload;

public class UnlockingEvent extends EventPayload {

	/** 指纹  */
	public static final int MODE_UNLOCK_FINGER_PRINT = 0x01;
	/** 记录密码 */
	public static final int MODE_UNLOCK_PASSWORD = 0x02;
	/** 钥匙开门 */
	public static final int MODE_UNLOCK_KEY = 0x03;
	/** IC卡开门 */
	public static final int MODE_UNLOCK_IC = 0x04;

	/** 表示开锁上报的事件 */
	public int mode;
	/** 表示开锁钥匙的序号 0 表示无法上报此信息 0~255 */
	public int key;
	/** 用户id (0 表示未知)0~255 即对应开锁用户信息中的user_id 即管理员id */
	public int user_id;
	/** 上报的时间*/
	public int ctime;

	@Override
	public String toString() {
		return "UnlockingEventPayload{" +
				"mode=" + mode +
				", key=" + key +
				", user_id=" + user_id +
				", ctime=" + ctime +
				'}';
	}
}
