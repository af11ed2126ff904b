/*
 * Presenter contract for the login screen: validateAndLogin checks input first, while login goes
 * straight to the request.
 */
package com.cydalin.ui.login2;

import app.base.MvpPresenter;

public interface LoginPresenter extends MvpPresenter<LoginView> {

    void login(String account, String userid, boolean needConfirm);

    void validateAndLogin(String account, String userid, boolean needConfirm);
}
