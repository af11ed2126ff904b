/*
 * Reply payload built by DlockSetPwdReq, holding status, msg and a nested result with the
 * encrypted password.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;

/** 设置门锁密码返回的数据 */
public class DlockGeneratePwdRes extends JsonPayload2{
	public int status;
	public String msg;
	public GeneratePwdInfo result;

	/**
	 * Returns a fixed string with no field values, so logging this object or its result never
	 * prints encry_password.
	 */
	@Override
	public String toString() {
		return "DlookGeneratePwdRes{}";
	}

	public static class GeneratePwdInfo {
		public String encry_password;

		@Override
		public String toString() {
			return "DlookGeneratePwd{}";
		}
	}
}
