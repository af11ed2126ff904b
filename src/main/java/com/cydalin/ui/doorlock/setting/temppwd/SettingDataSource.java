/*
 * Data-source contract for the temporary-password model, adding nothing to DoorLockModelContract.
 */
package com.cydalin.ui.doorlock.setting.temppwd;

import com.cydalin.ui.base.DoorLockModelContract;

public interface SettingDataSource extends DoorLockModelContract {
}
