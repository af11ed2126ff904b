package com.cydalin.ui.register;

import app.base.BasePresenter2;

/**
 * Registration screen contract: request a verification code, then register with it.
 */
public interface RegisterPresenter extends BasePresenter2<RegisterView> {

  /**
   * Validates the inputs, registers, and on success logs in with the same account.
   */
  void register(String phoneNumber, String verCode, String pwd);

  void requestVerCode(String phoneNumber);
}
