/*
 * Settings reply built on VersionResponse: two string fields, fourteen integer fields, and cp, a
 * switch object whose Gson keys are enb and ep.
 */
package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.spotmau.dev.version.VersionResponse;

public class FingerProSettingInfo extends VersionResponse {
	public String wid;
	public String sn;

	public int vol;
	public int wm;
	public int ls;
	public int ik;
	public int ao;
	public int lpa;
	public int rm;
	public int ma;
	public int mls;
	public int fs;
	public int mv;
	public int ihs;
	public int ohs;
	public int fel;

	public DlockPwdSwitchJson cp;
}
