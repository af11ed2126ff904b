/*
 * Concrete door lock model adding nothing beyond the base class.
 */
package com.cydalin.ui.base;

import android.content.Intent;

public class DoorLockModelImpl extends DoorLockModel {

    public DoorLockModelImpl(Intent intent) {
        super(intent);
    }
}
