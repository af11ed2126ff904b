package com.cydalin.ui.doorlock.setting.threatpwd;

import com.cydalin.ui.base.BasePresenter2;

/**
 * Actions the threat password screen asks of its presenter.
 */
public interface IDoorLockThreatPwdPresenter extends BasePresenter2<IDoorLockThreatPwdView> {

    void submitThreatPwd(String password);

    void startVerify(int requestCode);
}
