/*
 * Groups a DlockUserPrivilegeInfo with a BindingUserInfo so both travel as one object, and
 * toString prints both nested values.
 */
package com.cydalin.spotmau.dev.door.bean;

public class BluetoothDlockPriInfo {
	public DlockUserPrivilegeInfo lock_privil_info;
	public BindingUserInfo binding_user_info;

	@Override
	public String toString() {
		return "BluetoothDlockPriInfo{" +
				"lock_privil_info=" + lock_privil_info +
				", binding_user_info=" + binding_user_info +
				'}';
	}
}
