/*
 * View contract adding clearInputs, which the presenter calls to reset both password entries.
 */
package com.cydalin.ui.doorlock.setting.threatpwd;

import com.cydalin.ui.base.BaseView;

public interface IDoorLockThreatPwdView extends BaseView {

    void clearInputs();
}
