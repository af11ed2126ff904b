/*
 * Door-lock model that only passes its launching intent to DoorLockModel.
 */
package com.cydalin.ui.doorlock.privilege.method;

import android.content.Intent;

import com.cydalin.ui.base.DoorLockModel;

/**
 * 门锁
 */
public class DoorLockOpenMethodActivity extends DoorLockModel {

    public DoorLockOpenMethodActivity(Intent intent) {
        super(intent);
    }

}
