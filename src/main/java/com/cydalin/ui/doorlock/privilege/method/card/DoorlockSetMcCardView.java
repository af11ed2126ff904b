/*
 * View callbacks the card presenter uses to control the pulse and show the final outcome.
 */
package com.cydalin.ui.doorlock.privilege.method.card;

import com.cydalin.ui.base.BaseView;

public interface DoorlockSetMcCardView extends BaseView {
    void stopTimer();

    void startTimer();

    void showError(String msg);

    void showAddSuccess();
}
