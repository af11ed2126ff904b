/*
 * Callbacks the presenter uses to show add-flow hints and dialogs, and to read the chosen avatar
 * path.
 */
package com.cydalin.ui.doorlock.privilege.add;

import com.cydalin.ui.base.BaseView;

public interface DoorlockAddView extends BaseView {

    void showRegisterHint();

    void showRepeatCancelHint();

    void onInviteSuccess();

    void showUnregisterHint();

    void showRegisterConfirm();

    void showRejectedHint();

    String getAvatarPath();
}
