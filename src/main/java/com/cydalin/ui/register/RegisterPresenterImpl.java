/*
 * Validates registration input, calls the model and maps server status codes onto the view's
 * integer error codes. checkAccount must run before a code is sent or an account is registered,
 * because it sets the shared accountType field that both calls read. A successful code send starts
 * a 60-second CountDownTimer that pushes seconds to the view. A successful registration clears the
 * stored session, logs in, and then either opens the single family directly or shows a family
 * list. Every asynchronous callback returns early once the view is detached.
 */
package com.cydalin.ui.register;

import android.os.CountDownTimer;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.family.bean.FamilyInfo;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.BasePresenter;

import java.util.List;

public class RegisterPresenterImpl extends BasePresenter<RegisterView>
    implements RegisterPresenter {

  private RegisterModel model;
  /**
   * At most one timer runs, because startCountdown cancels the previous one first.
   */
  private CountDownTimer countDownTimer;

  /**
   * Holds either "email" or "phone" and is written only by checkAccount.
   */
  private String accountType; // 账号类型

  public RegisterPresenterImpl(RegisterView registerView, RegisterModel registerModel) {
    super(registerView);
    this.model = registerModel;
  }

  /**
   * Runs after a successful login. A stored family with a positive id is reused without a network
   * call; otherwise the family list is fetched.
   */
  private void loadFamilyInfo() {
    model.saveAccount(null);
    FamilyInfo oldInfo = model.getCurrentFamily();
    if (oldInfo == null || oldInfo.id <= 0) {
      model.loadFamilyList(
          new ResultCallback<List<FamilyInfo>>() {
            @Override
            public void onResultCallback(int code, List<FamilyInfo> data) {
              if (!isViewAttached()) {
                return;
              }
              // Code 0 hides the login loading message without a toast.
              getView().showLoginError(0);
              // Exactly one family opens directly. Null, empty or several families go to the list
              // screen.
              if (data == null || data.size() != 1) {
                getView().showFamilyList(data);
              } else {
                getView().showFamilyInfo(data.get(0));
              }
            }
          });
    } else {
      getView().showLoginError(0);
      getView().showFamilyInfo(oldInfo);
    }
  }

  private void sendVerCode(final String account) {
    model.sendVerCode(
        account,
        accountType,
        new ResultCallback<String>() {

          @Override
          public void onResultCallback(int code, String data) {
            if (!isViewAttached()) {
              return;
            }
            // On 200, the send is recorded and a 60,000 ms countdown starts. The success toast
            // uses 1 for phone and 0 for email.
            if (code == 200) {
              model.saveAccount(account);
              startCountdown(60000);
              getView().showGetCodeError("phone".equals(accountType) ? 1 : 0);
            } else if (406 == code) {// 帐号已注册
              model.removeAccount(account);
              getView().showGetCodeError(-6);
            } else {
              // The fragment has no case for -7, so this shows its generic get-code failure toast.
              getView().showGetCodeError(-7);
            }
          }
        });
  }

  /**
   * Checks run in order: empty (-7), length (-8), then the character rule (-9). The first failure
   * reports and returns false.
   */
  public boolean checkPassword(String password) {
    if (!isViewAttached()) {
      return false;
    }
    if (StringUtils.isEmpty(password)) {
      getView().showRegisterError(-7);// 密码不能为空
      return false;
    } else if (password.length() > 24 || password.length() < 6) {
      getView().showRegisterError(-8);// 密码长度不正确
      return false;
    } else if (!StringUtils.isValidPassword(password)) {
      getView().showRegisterError(-9);
      return false;
    }
    return true;
  }

  /**
   * Runs in order: network check, account check (which sets accountType), then the progress
   * message with the button disabled, and only after that a send or a resumed countdown.
   */
  @Override
  public void requestVerCode(String account) {
    if (!isViewAttached()) {
      return;
    }
    if (!model.isNetworkAvailable(getView().getContext())) {
      getView().showGetCodeError(-1);// 网络不可用
      return;
    }
    if (!checkAccount(account, false)) {
      return;
    }

    getView().showGetCodeButton(); // 显示获取验证码提示并禁用获取按钮

    long remainedTime = model.getLastSendTime(account);
    // If a send is still within its wait, the countdown resumes from the remaining time and no
    // request is made. For example, 20 s after a send, roughly 40,000 ms remain.
    if (remainedTime > 0) {
      startCountdown(remainedTime);
    } else {
      sendVerCode(account);
    }
  }

  private void login(String loginName, String pwd) {
    // login mode
    if (!isViewAttached()) {
      return;
    }
    getView().showLoginLoading();
    if (!model.isNetworkAvailable(getView().getContext())) {
      getView().showLoginError(-1);
      return;
    }
    // The true argument is passed through to LoginModel.login unchanged.
    model.login(
        loginName,
        pwd,
        true,
        new ResultCallback<User>() {

          @Override
          public void onResultCallback(int code, User data) {
            if (!isViewAttached()) {
              return;
            }

            // 505 also logs the user out. 1002 and 1003 both map to -4, which the fragment shows
            // as a network error. -6, -7 and -14 reach the fragment's generic login failure toast.
            if (code == 200) {
              loadFamilyInfo();
            } else if (code == 505) {
              getView().showLoginError(-2);// 帐号或密码错误
              model.logout();
            } else if (code == 1004) {
              getView().showLoginError(-3);
            } else if (code == 1003 || code == 1002) {
              getView().showLoginError(-4);
            } else if (code == 507) {
              getView().showLoginError(-5);// 账号被冻结
            } else if (404 == code) {
              getView().showLoginError(-6);
            } else if (202 == code) {
              getView().showLoginError(-7);
            } else {
              getView().showLoginError(-14);// 登录错误
            }
          }
        });
  }

  /**
   * The register flag only chooses between showRegisterError and showGetCodeError. Any text
   * containing "@" takes the email check; everything else takes the phone check.
   */
  private boolean checkAccount(String phoneNumber, boolean register) {
    if (!isViewAttached()) {
      return false;
    }
    if (StringUtils.isEmpty(phoneNumber)) {
      if (register) {
        getView().showRegisterError(-2);// 没有帐号
      } else {
        getView().showGetCodeError(-2);// 没有帐号
      }
      return false;
    } else if (phoneNumber.length() > 60) {
      if (register) {
        getView().showRegisterError(-3);// 帐号长度不正确
      } else {
        getView().showGetCodeError(-3);// 帐号长度不正确
      }
      return false;
    } else if (phoneNumber.contains("@")) {
      if (!StringUtils.isEmail(phoneNumber)) {
        if (register) {
          getView().showRegisterError(-4);// 必须为邮箱
        } else {
          getView().showGetCodeError(-4);// 必须为邮箱
        }
        return false;
      }
      accountType = "email"; // 邮箱方式
    } else {
      if (!StringUtils.isPhoneNumber(phoneNumber)) {
        if (register) {
          getView().showRegisterError(-5);// 必须为手机号
        } else {
          getView().showGetCodeError(-5);// 必须为手机号
        }
        return false;
      }
      accountType = "phone"; // 手机方式
    }
    return true;
  }

  private void startCountdown(long millionSecond) {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    // Ticks every 1000 ms. When it finishes, the view resets the get-code button.
    countDownTimer =
        new CountDownTimer(millionSecond, 1000) {
          @Override
          public void onTick(long millisUntilFinished) {
            // Integer division truncates, so a tick with 59,400 ms left reports 59.
            int securds = (int) (millisUntilFinished / 1000);
            if (isViewAttached()) {
              getView().updateCountdown(securds);
            }
          }

          @Override
          public void onFinish() {
            if (isViewAttached()) {
              getView().resetCountdown();
            }
          }
        };
    countDownTimer.start();
  }

  /**
   * Validation runs in order: network (-1), account (-2 to -5, setting accountType), empty code
   * (-6), password (-7 to -9). Loading is shown only after every check passes.
   */
  @Override
  public void register(String phoneNumber, String verCode, String pwd) {
    if (!isViewAttached()) {
      return;
    }
    if (!model.isNetworkAvailable(getView().getContext())) {
      getView().showRegisterError(-1);// 网络不可用
      return;
    }
    if (!checkAccount(phoneNumber, true)) {
      return;
    }
    if (StringUtils.isEmpty(verCode)) {
      getView().showRegisterError(-6);// 验证码不能为空
      return;
    }
    if (!checkPassword(pwd)) {
      return;
    }
    getView().showLoading(); // 注册中

    final String account = phoneNumber;
    model.registerAccount(
        phoneNumber,
        pwd,
        accountType,
        verCode,
        new ResultCallback<User>() {

          @Override
          public void onResultCallback(int code, User data) {
            if (!isViewAttached()) {
              return;
            }
            // Success needs both 200 and a non-null user. showRegisterError(0) hides loading
            // without a toast. The stored session is then cleared and the account passed to
            // removeAccount before the automatic login.
            if (200 == code && data != null) {
              // 账号注册成功
              getView().showRegisterError(0);
              model.clearUserSession();
              model.removeAccount(account);
              login(account, model.getCurrentUserId());
            } else if (403 == code) {
              getView().showRegisterError(-10);// 验证码错误
            } else if (406 == code) {
              getView().showRegisterError(-11);// 帐号已存在
            } else {
              // Any other server code becomes -12, which the fragment shows as the generic
              // registration error.
              getView().showRegisterError(-12);
            }
          }
        });
  }

  @Override
  public void start() {}
}
