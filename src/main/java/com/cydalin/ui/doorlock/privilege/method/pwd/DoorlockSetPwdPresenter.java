/*
 * Operations the set-password screen asks of its presenter: role and password-state queries,
 * old-password check, verification navigation and submitting a new password.
 */
package com.cydalin.ui.doorlock.privilege.method.pwd;

import com.cydalin.ui.base.DoorLockPresenterContract;

public interface DoorlockSetPwdPresenter extends DoorLockPresenterContract<DoorlockSetPwdView> {

    boolean isHeadUser();
    boolean hasPwd();
    void loadUnlockInfo();
    void openVerifyPage(int requestCode);

    void checkOldPwd(String password);

    void submitPwd(String password);

    boolean isPwdSetSuccess();
}
