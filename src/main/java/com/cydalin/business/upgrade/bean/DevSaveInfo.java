package com.cydalin.business.upgrade.bean;

/**
 * The device's own record of a firmware upgrade, sent with its firmware version reply.
 */
public class DevSaveInfo {
	/** 0 to 100 while the new firmware downloads */
	public int download_progress;
	/** 4: the upgrade failed, 10: the firmware is saved and the device waits for a reboot */
	public int upgrade_state;

	@Override
	public String toString() {
		return "DevSaveInfo [download_progress=" + download_progress + ", upgrade_state=" + upgrade_state + "]";
	}
}
