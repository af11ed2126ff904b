/*
 * Event payload with an int ctime and a code. Compare code against the ERR_ constants, which hold
 * the values 1, 2 and 3.
 */
package com.cydalin.business.device.door.bean;

import com.cydalin.core.coap.bean.CEventPayload;

/**密码错误推送。*/
public class UnlockingErrEventPayload extends CEventPayload {
	public int ctime;
	/**1:密码错误 2:黑名单 3:非远程开锁用户*/
	public int code;
	public static final int ERR_PWD  = 1;
	public static final int ERR_BLACKLOCK  = 2;
	public static final int ERR_NOTREMOTE  = 3;

	@Override public String toString() {
		return "UnlockingErrEventPayload{" +
				"ctime=" + ctime +
				", code=" + code +
				'}';
	}
}
