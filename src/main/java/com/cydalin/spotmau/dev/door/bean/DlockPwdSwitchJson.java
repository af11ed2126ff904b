/*
 * Same data as DlockPwdSwitch, but Gson writes and reads it under the JSON keys enb and ep.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.google.gson.annotations.SerializedName;

public class DlockPwdSwitchJson {
	@SerializedName("enb")
	public boolean enable;

	@SerializedName("ep")
	public String encrypt_pwd;

	public DlockPwdSwitchJson(boolean enable) {
		this.enable = enable;
	}
}
