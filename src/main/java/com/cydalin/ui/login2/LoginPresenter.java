package com.cydalin.ui.login2;

import app.base.BasePresenter2;

/**
 * Contract between the login screen and its presenter; the view type is LoginView.
 */
public interface LoginPresenter extends BasePresenter2<LoginView> {

    void login(String account, String userid, boolean needConfirm);

    /**
     * Validates account and userid before logging in. With needConfirm true, the userid length and
     * format checks are skipped.
     */
    void validateAndLogin(String account, String userid, boolean needConfirm);
}
