/*
 * Mutable request holder for an upgrade check. Its four fields are plain strings, including
 * is_test. current_version, mode and upgrade_type match the EConstants keys CURRENT_VERSION, MODE
 * and UPGRADE_TYPE. Each getter and setter reads or writes its field directly, with no checks.
 */
package com.cydalin.core.net.bean;

/**
 * 升级请求类
 */
public class CheckUpgradeReq {
	private String current_version;
	private String mode;
	private String is_test;
	private String upgrade_type;

	public String getCurrent_version() {
		return current_version;
	}

	public String getIs_test() {
		return is_test;
	}

	public String getMode() {
		return mode;
	}

	public String getUpgrade_type() {
		return upgrade_type;
	}

	public void setCurrent_version(String current_version) {
		this.current_version = current_version;
	}

	public void setIs_test(String is_test) {
		this.is_test = is_test;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setUpgrade_type(String upgrade_type) {
		this.upgrade_type = upgrade_type;
	}

}
