/*
 * Adds redrawing the lock state, password unlocking and the permission check the door screen
 * needs.
 */
package com.cydalin.ui.smartdoor.detail;

import com.cydalin.ui.devicesetting.detail.base.DevDetailPresenter;

public interface SmartDoorPresenter extends DevDetailPresenter<SmartDoorView> {

    /**
     * 刷新门锁状态
     */
    void refreshState();

    /**
     * 密码解锁
     */
    void unlockWithPassword(String password);

    /**
     * 检查是否有权限操作该设备
     */
    boolean checkPermission();
}
