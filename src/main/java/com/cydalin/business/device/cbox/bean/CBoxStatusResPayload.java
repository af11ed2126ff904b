/*
 * Response body with counts of devices that are on and off, counts of scenes and linkages, and a
 * version number for each of those two lists; every field defaults to zero until it is filled.
 */
package com.cydalin.business.device.cbox.bean;

import com.cydalin.core.command.bean.ResPayload;

public class CBoxStatusResPayload extends ResPayload {
	
	public int on_dev_num = 0;
	public int off_dev_num = 0;
	public int scene_amt = 0;
	public int linkage_amt = 0;
	public int scene_ver = 0;
	public int linkage_ver = 0;
	@Override
	public String toString() {
		return "CBoxStatusResPayload [on_dev_num=" + on_dev_num + ",off_dev_num=" + off_dev_num 
				+ ",scene_amt=" + scene_amt + ",linkage_amt=" + linkage_amt + ",scene_ver=" + scene_ver + ",linkage_ver=" + linkage_ver + "]";
	}
}
