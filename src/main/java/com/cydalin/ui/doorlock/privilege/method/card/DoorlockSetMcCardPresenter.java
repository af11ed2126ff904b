/*
 * Presenter contract the card screen calls for exit, verification and starting enrollment.
 */
package com.cydalin.ui.doorlock.privilege.method.card;

import com.cydalin.ui.base.DoorLockPresenterContract;

public interface DoorlockSetMcCardPresenter extends DoorLockPresenterContract<DoorlockSetMcCardView> {
    void handleExit();

    void startVerification(int requestVerify);

    void startAddingCard();
}
