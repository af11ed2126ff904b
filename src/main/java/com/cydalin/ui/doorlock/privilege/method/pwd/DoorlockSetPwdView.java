package com.cydalin.ui.doorlock.privilege.method.pwd;

import com.cydalin.ui.base.BaseView;

/**
 * updateView switches layouts; resetInput empties both fields and restarts entry.
 */
public interface DoorlockSetPwdView extends BaseView {

    void resetInput();

    void updateView(boolean head, boolean hasPwd);

    // The toast and loading calls of the presenters, on BaseView's own members.
    default void showToast(int resId) {
        showMessage(resId);
    }
}
