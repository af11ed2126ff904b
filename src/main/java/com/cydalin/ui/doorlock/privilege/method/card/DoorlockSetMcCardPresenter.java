package com.cydalin.ui.doorlock.privilege.method.card;

import com.cydalin.ui.base.BasePresenter2;

public interface DoorlockSetMcCardPresenter extends BasePresenter2<DoorlockSetMcCardView> {
    void handleExit();

    /**
     * requestVerify is the request code later delivered to the activity's onActivityResult.
     */
    void startVerification(int requestVerify);

    void startAddingCard();
}
