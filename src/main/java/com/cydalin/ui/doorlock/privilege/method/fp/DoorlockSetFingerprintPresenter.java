/*
 * Enrollment actions the fingerprint screen asks of its presenter, on top of the shared door-lock
 * contract.
 */
package com.cydalin.ui.doorlock.privilege.method.fp;

import com.cydalin.ui.base.DoorLockPresenterContract;

public interface DoorlockSetFingerprintPresenter extends DoorLockPresenterContract<DoorlockSetFingerprintView> {

    void startEnroll();

    void cancelSetup();

    void showFingerprintAction(int reuestCode);
}
