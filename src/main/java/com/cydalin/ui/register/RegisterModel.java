/*
 * Data layer for registration. It extends LoginModel, which supplies the login, logout, network,
 * user-id and family lookups the presenter calls, and adds code sending, send-time bookkeeping and
 * account registration through the user API.
 */
package com.cydalin.ui.register;

import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.login.LoginModel;

public class RegisterModel extends LoginModel {


  /**
   * Resolved once in the constructor from the app's service components.
   */
  private UserApi userApi;

  public RegisterModel() {
    this.userApi = AppServices.getComponents().getUserManager().getUserManager();
  }

  /**
   * Remaining wait for a type-1 captcha for this account. When it is positive, the presenter
   * resumes the countdown instead of sending.
   */
  public long getLastSendTime(String phoneNumber) {
    return CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_1, phoneNumber);
  }

  /**
   * Records a send, so a later getLastSendTime for the same account sees the wait, and stores the
   * account under the "register" key.
   */
  public void saveAccount(String phoneNumber) {
    CaptchaReqCountDownHelper.recordCaptchaRequest(CaptchaReqCountDownHelper.CAPTCHA_TYPE_1, phoneNumber);
    CaptchaReqCountDownHelper.putCaptchaToken("register", phoneNumber);
  }

  public void removeAccount(String loginName) {
    TokenUtils.setLoginName(loginName);
  }

  public void clearUserSession() {
    UserDbManager.clearAll();
  }

  public void sendVerCode(
      String phoneNumber, String accountType, ResultCallback<String> callback) {
    userApi.sendRegisterCode(phoneNumber, accountType, null, callback);
  }

  public void registerAccount(
      String phoneNumber,
      String pwd,
      String accountType,
      String verCode,
      ResultCallback<User> callback) {
    // accountType is passed as both the third and the fifth argument.
    userApi.register(phoneNumber, pwd, accountType, verCode, accountType, callback);
  }
}
