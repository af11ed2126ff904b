/*
 * Pairs an enable flag with an encrypted password; the constructor sets only enable.
 */
package com.cydalin.spotmau.dev.door.bean;

public class DlockPwdSwitch {
	public boolean enable;
	public String encrypt_pwd;

	public DlockPwdSwitch(boolean enable) {
		this.enable = enable;
	}
}
