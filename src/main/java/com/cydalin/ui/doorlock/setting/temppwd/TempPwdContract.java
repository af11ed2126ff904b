/*
 * Presenter contract for the temporary-password screen, which it drives through SettingView.
 */
package com.cydalin.ui.doorlock.setting.temppwd;

import com.cydalin.ui.base.DoorLockPresenterContract;

/**
 * In TempPwdPresenter, getFreezeState returns -1, -2 or 0, and getNumber reads the count of cached
 * passwords.
 */
public interface TempPwdContract extends DoorLockPresenterContract<SettingView> {

    /**
     * 关闭临时密码提示
     */
    void dismissTempPwdAlert();

    /**
     * 格式化提示语
     */
    String formatTip(String tagName, String mac);

    /**
     * 处理获取临时密码
     */
    void handleTempPwdCheck(String tagName, boolean hasTempPwd);

    /**
     * 清除缓存的临时密码
     */
    void saveTempPassword(boolean hasTempPwd, String saccount);

    /**
     * 请求清除门锁上的临时密码
     */
    void lockDevice(boolean hasTempPwd, boolean arg1);

    /**
     * 门锁冰冻状态
     */
    int getFreezeState();

    /**
     * 门锁临时密码个数
     */
    int getNumber();

    /**
     * 获取临时密码
     */
    String getTempPassword();
}
