/*
 * Extends SettingData with a single pwd string, set directly or through the one-argument
 * constructor.
 */
package com.cydalin.business.device.door.bean;

import com.cydalin.core.device.SettingData;

public class DLockSettingData extends SettingData {
	public String pwd;
	public DLockSettingData(){
	}

	public DLockSettingData(String pwd) {
		this.pwd = pwd;
	}
}
