/*
 * Presenter contract for the duress-password screen: submitThreatPwd takes the matched password,
 * and startVerify opens admin verification with the given request code.
 */
package com.cydalin.ui.doorlock.setting.threatpwd;

import com.cydalin.ui.base.DoorLockPresenterContract;

public interface IDoorLockThreatPwdPresenter extends DoorLockPresenterContract<IDoorLockThreatPwdView> {

    void submitThreatPwd(String password);

    void startVerify(int requestCode);
}
