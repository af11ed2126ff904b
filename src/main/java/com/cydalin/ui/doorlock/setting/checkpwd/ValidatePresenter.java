/*
 * Presenter contract for the password check screen, with one entry point that takes the submitted
 * password.
 */
package com.cydalin.ui.doorlock.setting.checkpwd;

import com.cydalin.ui.base.DoorLockPresenterContract;

public interface ValidatePresenter extends DoorLockPresenterContract<ValidateView> {
    /**
     * 校验密码
     * @param password 用户提交的密码（字符串格式）
     */
    void validatePassword(String password);
}
