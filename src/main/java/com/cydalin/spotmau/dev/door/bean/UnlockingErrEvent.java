/*
 * Event payload for a failed unlock. code holds one of the five ERR_ constants, numbered 1 to 5,
 * and ctime gives the time of failure; toString prints both.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.spotmau.coredev.coap.payload.EventPayload;

/** 开锁失败事件信息 */
public class UnlockingErrEvent extends EventPayload {

	/** 密码错误 */
	public static final int ERR_PWD = 0x01;
	/** 黑名单锁定 */
	public static final int ERR_BLACKLOCK = 0x02;
	/** 未配置远程开锁 */
	public static final int ERR_NOTREMOTE = 0x03;
	/** 该用户不在有效期 */
	public static final int ERR_EXPIRED = 0x04;
	/** 特权不可用 */
	public static final int ERR_DISABLE = 0x05;

	/** 操作失败的时间 */
	public int ctime;
	/** 表示失败的错误类型 */
	public int code;

	@Override
	public String toString() {
		return "UnlockingErrEventPayload{" +
				"ctime=" + ctime +
				", code=" + code +
				'}';
	}
}
