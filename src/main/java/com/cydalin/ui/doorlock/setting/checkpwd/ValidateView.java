/*
 * View callbacks the presenter uses to reset the password entry or report a successful check.
 */
package com.cydalin.ui.doorlock.setting.checkpwd;

import com.cydalin.ui.base.BaseView;

public interface ValidateView extends BaseView {
    /**
     * 清空用户的密码输入
     */
    void clearPasswordInput();

    /**
     * 表示密码校验成功
     */
    void onValidated(String dlockSafePwd);
}
