/*
 * Door status reply with four integer readings; isSecurityOn reduces the security reading to a
 * boolean.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;

/** 获取门锁信息 */
public class DoorStatusResPayload extends JsonPayload2 {
	public static final int SECURITY_OFF = 1;
	public static final int SECURITY_ON = 2;

	public int switch_state;//有效,0x01=锁 0x02=开
	public int signal;//wifi信号
	public int security;//0x01= 关闭安全模式 0x02=开启安全模式
	public int battery;//0-5 表示电量


	/**
	 * True only when security is 2 (SECURITY_ON). A 1, or the int default 0 if the field was never
	 * set, gives false.
	 */
	public boolean isSecurityOn() {
		return this.security == SECURITY_ON;
	}

	@Override
	public String toString() {
		return "DoorStatusResPayload [switch_state=" + switch_state + ", signal="
		    + signal + ", security=" + security + ", battery=" + battery + "]";
	}
}
