/*
 * Contract for the registration presenter: submit a registration, or request a code.
 */
package com.cydalin.ui.register;

import app.base.MvpPresenter;

public interface RegisterPresenter extends MvpPresenter<RegisterView> {

  void register(String phoneNumber, String verCode, String pwd);

  void requestVerCode(String phoneNumber);
}
