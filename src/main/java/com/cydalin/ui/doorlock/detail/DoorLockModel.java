package com.cydalin.ui.doorlock.detail;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.dev.door.DoorLock;

import com.cydalin.ui.devicesetting.detail.base.DevDetailModel;

/**
 * devDetail model
 */
public interface DoorLockModel extends DevDetailModel<DoorLockPresenter> {
    /**
     * 开锁请求成功后是否直接视为开锁成功
     */
    boolean isOnline();

    /**
     * 是否为蓝牙设备
     */
    boolean isBluetooth();

    /**
     * 是否未获取状态
     */
    boolean hasNoStatus();

    /**
     * 清除状态
     */
    void clearStatus();

    /**
     * 是否已锁定
     */
    boolean isLocked();

    /**
     * 是否常开模式
     */
    boolean isAlwaysOpen();

    /**
     * 是否已冻结
     */
    boolean isFrozen();

    /**
     * 是否正常模式
     */
    boolean isNormalMode();

    /**
     * 是否定时模式
     */
    boolean isTimedMode();

    /**
     * 是否非门锁设备
     */
    boolean isNotDoorLock();

    /**
     * 获得门锁设备
     */
    DoorLock getDoorLock();

    /**
     * 开锁
     *
     * @param password 门锁密码
     * @param callback 回调
     */
    void unlock(String password, ResultCallback<Boolean> callback);

    /**
     * 状态改变
     */
    void onStatusChanged();
}
