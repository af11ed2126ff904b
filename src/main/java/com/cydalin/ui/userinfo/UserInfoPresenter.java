/*
 * Subclass of DoorLockModel that adds nothing and forwards its Intent.
 */
package com.cydalin.ui.userinfo;

import android.content.Intent;

import com.cydalin.ui.base.DoorLockModel;

public class UserInfoPresenter extends DoorLockModel{

	public UserInfoPresenter(Intent params) {
		super(params);
	}
	
}
