/*
 * Model contract for the smart door screen: the device, three lock-status queries and a password
 * unlock that reports its outcome to a callback.
 */
package com.cydalin.ui.smartdoor.detail;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.smartdoor.SmartDoorDevice;
import com.cydalin.ui.devicesetting.detail.base.DevDetailModel;

public interface SmartDoorModel extends DevDetailModel<SmartDoorPresenter> {

    SmartDoorDevice getDevice();

    boolean isDataMissing();

    boolean isFrozen();

    boolean isUnlocked();

    /**
     * 提交开锁请求
     */
    void unlock(String password, ResultCallback<Boolean> callback);
}
