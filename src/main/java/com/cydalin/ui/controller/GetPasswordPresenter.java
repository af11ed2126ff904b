/*
 * Runs the password-reset screen: it reads an account passed in the launching intent, checks the
 * account, code and new password, asks the user API for a reset code, and then submits the reset.
 * `accountType` is set only by `validateAccount` and is read later by `sendVerificationCode`, both
 * for the request and for the success message. The resend countdown is a `CountDownTimer` that
 * `startCountdown` builds through the handler made in `init`, so `init` must run before any
 * countdown starts. Each account's remaining wait time comes from `CaptchaReqCountDownHelper`, so
 * reopening the screen resumes the wait instead of asking for a new code. `attachActivity` must
 * come before `initData`, because the dialog and the intent both use the activity.
 */
package com.cydalin.ui.controller;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;

import app.base.BaseActivity;
import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.ui.PresenterHost;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.usr.activity.UserGetPwdActivity;
import com.cydalin.ui.usr.activity.UserLoginActivity;
import com.cydalin.ui.view.CustomDialog;

public class GetPasswordPresenter extends BasePresenter {
    /**
     * Set by `attachActivity` and used for dialogs, network checks, countdown display and
     * navigation.
     */
    private UserGetPwdActivity activity;
    private LoadingDialog loadingDialog;

    /**
     * At most one timer is kept here; `startCountdown` cancels the old one before replacing it.
     */
    private CountDownTimer countDownTimer;
    private Handler handler;

    private UserApi userManager;
    private String username;
    /**
     * Holds "email" or "phone" from the last successful `validateAccount` call.
     */
    private String accountType;

    public GetPasswordPresenter(PresenterHost ac) {
        super(ac);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        this.activity = (UserGetPwdActivity) activity;
    }

    @Override
    public void init() {
        // The handler is bound to the looper of the thread that calls `init`, and countdown timers
        // are created through it.
        handler = new Handler();
    }

    @Override
    public void initData() {
        super.initData();

        loadingDialog = new LoadingDialog(activity);
        userManager = AppServices.getComponents().getUserManager().getUserManager();
        AppServices.getFamilyManager();

        Intent intent = activity.getIntent();
        if(intent != null) {
            // The account passed in by the caller, or null when there is no intent or no extra.
            username = intent.getStringExtra("userName");
        }

        if(!StringUtils.isBlank(username)) {
            activity.setAccount(username);
        }

        // If a wait for this account is still running, only the countdown resumes. Otherwise a
        // code is requested at once, but only when an account was passed in.
        if(!restoreCountdown()) {
            if(!StringUtils.isBlank(username)) {
                requestVerificationCode(username);
            }
        }
    }


    /**
     * 验证账号
     */
    public boolean validateAccount(String account) {
        // Checks run in order: not blank, at most 60 characters, then email format if the account
        // contains '@', otherwise phone format. The first failure shows its message and returns
        // false without changing `accountType`.
        if (StringUtils.isBlank(account)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.login_inputname));
            return false;
        }
        if (account.length() > 60) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.userregister_account_long));
            return false;
        }
        if (account.contains("@")) { // 邮箱方式
            if(!StringUtils.isEmail(account)) {
                loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_email_error));
                return false;
            }
            accountType = "email";
        } else {
            if(!StringUtils.isPhoneNumber(account)) {
                loadingDialog.showMessage(ResourceUtils.getString(R.string.userregister_account_error));
                return false;
            }
            accountType = "phone";
        }

        return true;
    }

    /**
     * 验证密码
     */
    public boolean validatePassword(String password) {
        if (StringUtils.isBlank(password)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.userregister_pwd_empty));
            return false;
        }
        if (password.length() > 24 || password.length() < 6) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_pwd_pwderror));
            return false;
        }
        if (!StringUtils.isValidPassword(password)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.modify_pwd_pwderror));
            return false;
        }

        return true;
    }

    /**
     * 验证验证码
     */
    public boolean validateCode(String vcode) {
        if(StringUtils.isBlank(vcode)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.userregister_code_empty));
            return false;
        }
        return true;
    }

    /**
     * 获取验证码
     */
    public void requestVerificationCode(String account) {

        // Network and account checks come first, so `accountType` is set before the send.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.network_error));
            return;
        }
        if(!validateAccount(account))
            return;
        // A positive remaining time means a code was requested for this account recently. In that
        // case only the countdown restarts and no new request is sent.
        long remainTime = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_2, account);
        if(remainTime > 0) {
            startCountdown(remainTime);
        } else {
            sendVerificationCode(account, null);
        }
    }

    public void sendVerificationCode(final String account, String imgCaptcha) {

        // The loading dialog stays open until the async callback dismisses it, whatever the
        // status.
        loadingDialog.showLoading(ResourceUtils.getString(R.string.modify_account_getcoding));

        //开始获取验证码
        userManager.sendResetPasswordCode(account, accountType, null, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String data) {
                SpLogger.logVerbose("UserGetPwdrController", "status:" + status + "data:" + data);
                loadingDialog.dismiss();
                // On status 200 the request time and a reset token are recorded for this account,
                // so `getRemainTime` can report the wait later. A countdown of 60000 ms then
                // starts, which is 60 ticks of 1000 ms.
                if (200 == status) {
                    CaptchaReqCountDownHelper.recordCaptchaRequest(CaptchaReqCountDownHelper.CAPTCHA_TYPE_2, account);
                    CaptchaReqCountDownHelper.putCaptchaToken("resetpwd", account);
                    startCountdown(60000L);
                    // 请求成功
                    loadingDialog.showMessage(ResourceUtils.getString("phone".equals(accountType) ? R.string.getcode_success_phone : R.string.getcode_success_email));
                } else if(status == 405) {
                    // 该账号未注册，应该去注册
                    TokenUtils.setLoginName(account);
                    // For status 405 the account is saved as the login name before the
                    // registration prompt is shown.
                    showRegisterPrompt();
                } else { // 其他的失败情况
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.userregister_getcode_failed));
                }
            }
        });

    }

    /**
     * 重置密码
     */
    public void resetPassword(final String account, String pwd, String vcode) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            loadingDialog.showMessage(ResourceUtils.getString(R.string.network_error));
            return;
        }

        // Validation order is account, then code, then password; only the first failing check
        // shows its message.
        if(!validateAccount(account))
            return;
        if(!validateCode(vcode))
            return;
        if(!validatePassword(pwd))
            return;
        loadingDialog.showLoading(ResourceUtils.getString(R.string.userregister_modify_ing), false);

        userManager.resetPassword(account, pwd, vcode, null, new ResultCallback<User>() {
            @Override
            public void onResultCallback(int status, User data) {
                loadingDialog.dismiss();
                SpLogger.logVerbose("UserGetPwdrController", "status :" + status + "data:" + data);
                // Success needs both status 200 and a non-null user. A 200 with no user falls
                // through to the generic reset-failed message. Statuses 1002 and 1003 show the
                // network error message.
                if (200 == status && data != null) {
                    // 请求成功
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.getpwd_success_tologin));
                    TokenUtils.setLoginName(account);
                    // `goToLogin` opens the login screen on top of this one and does not finish
                    // it.
                    goToLogin();
                } else if(status == 403){
                    // 重置密码失败
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.register_vercode_error));
                } else if(status == 405) {
                    // 该账号未注册，应该去注册
                    showRegisterPrompt();
                } else if (status == 1003 || status == 1002) {
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.network_error));
                } else {
                    // 重置密码失败
                    loadingDialog.showMessage(ResourceUtils.getString(R.string.getpwd_error));
                }
            }
        });

    }

    /**
     * `duration` is in milliseconds. The timer is built and started inside a posted `Runnable`, so
     * it is created on the handler's thread even when this is called from an API callback.
     */
    public void startCountdown(final long duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 1000) {
                    @Override
                    public void onFinish() {
                        // When the countdown ends, the activity gets 60 with the flag set to true.
                        activity.setCountdown(60L, true);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division rounds down: 59500 ms left shows as 59.
                        long second = millisUntilFinished / 1000;
                        activity.setCountdown(second, false);
                    }
                };
                countDownTimer.start();
            }
        });

    }


    /**
     * A dialog that cannot be dismissed by back or outside taps offers two choices. Cancel only
     * closes it. Register opens the login screen with index 4, then finishes this screen with
     * result 4.
     */
    private void showRegisterPrompt() {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setCancelable(false);
        // 该账号未注册，应该去注册
        dialog.setButtonTexts(ResourceUtils.getString(R.string.userlogin_cancel), ResourceUtils.getString(R.string.userlogin_register_now));
        dialog.setMessage(ResourceUtils.getString(R.string.userlogin_register_hint));
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {

            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog innerdialog) {
                switch (type) {
                    case leftButton:
                        innerdialog.cancel();
                        break;
                    case rightButton:
                        Intent intent = new Intent();
                        intent.putExtra("index", 4);
                        intent.setClass(activity, UserLoginActivity.class);
                        activity.startActivity(intent);
                        innerdialog.cancel();
                        finishWithResult(4);
                        break;

                    default:
                        break;
                }

            }

        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Finishes with result code 102 and puts the given value in the "isLogined" extra.
     */
    public void finishWithResult(int isLogined) {
        // 退出此界面,带回数据
        Intent intent = new Intent();
        intent.putExtra("isLogined", isLogined);
        SpLogger.logDebug("UserGetPwdrController", "setresult isLogined:" + isLogined);
        activity.setResult(102, intent);
        activity.finish();
    }

    /**
     * Returns true only when a positive remaining time for `username` was found and the countdown
     * was restarted.
     */
    public boolean restoreCountdown() {
        long remainTime = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_2, username);
        if(remainTime > 0) {
            startCountdown(remainTime);
            return true;
        }
        return false;
    }

    public void goToLogin() {
        // Clears the stored login password before opening the login screen with index 3.
        TokenUtils.setLoginPassword(null);
        Intent intent = new Intent(activity, UserLoginActivity.class);
        intent.putExtra("index", 3);
        activity.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // A null token removes every pending post, so a queued `startCountdown` cannot build a
            // timer after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (countDownTimer != null) {
            // Cancelling stops `onTick` and `onFinish` from calling into the finished activity.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

}
