/*
 * Drives a two-step phone binding screen. The user first confirms a code for the account email,
 * which the server exchanges for a verify token. The user then requests a code for the new phone
 * with that token and submits it. Resend cooldowns survive restarts through
 * CaptchaReqCountDownHelper, which keeps each request's time and the contact it went to under the
 * keys "bindphone1" and "bindphone2". Two CountDownTimers feed the activity's resend countdowns
 * once per second. onStart must run before the other public methods, since it creates the loading
 * dialog and loads the email they rely on.
 */
package com.cydalin.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;

import app.base.BasePresenter;
import app.base.BaseView;
import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.bean.CaptchaSendInfo;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.usr.activity.BindPhoneActivity;

public class BindPhoneController extends BasePresenter {
    private BindPhoneActivity activity;
    /**
     * Created in onStart; every validation and network path shows its messages through it, so
     * those methods need onStart to have run.
     */
    private LoadingDialog loadingHelper;
    /**
     * Account email of the current user; it is the step-one contact and is compared with the
     * contact saved under "bindphone1".
     */
    private String email;
    /**
     * Token from a successful step-one check; sendPhoneCode passes it to addNewContact, so step
     * two depends on step one having succeeded first.
     */
    private String verifyToken;
    /**
     * Resend timers for step one and step two; starting one cancels its predecessor, so at most
     * one of each ticks.
     */
    private CountDownTimer firstTimer;
    private CountDownTimer secondTimer;

    public BindPhoneController(BaseView view) {
        super(view);
    }

    @Override
    public void attachView(BaseView view) {
        // The view must be a BindPhoneActivity; any other view throws ClassCastException here.
        this.activity = (BindPhoneActivity) view;
    }

    @Override
    public void onCreate() {}

    @Override
    public void onStart() {
        super.onStart();
        this.loadingHelper = new LoadingDialog(this.activity);
        // The email is loaded before the restore check, because that check compares it with the
        // saved contact.
        loadUserEmail();
        restoreFirstCountdown();
    }

    private void loadUserEmail() {
        User user = AppServices.getComponents().getUserManager().getUser();
        if (user != null) {
            this.email = user.email;
            return;
        }
        // With no signed-in user the screen closes; email stays null, so the following restore
        // check only clears the hint.
        this.activity.finish();
    }

    /**
     * Exchanges the step-one code for a verify token and then switches the screen to step two.
     * When fromRestore is true it just clears the step-two hint. Otherwise a phone code still
     * inside its cooldown resumes its countdown, with the saved number shown.
     */
    public void verifyFirstCode(final String code, final boolean fromRestore) {
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            this.loadingHelper.showMessage(ResourceUtils.getString(R.string.network_error));
        } else if (validateCode(code)) {
            this.loadingHelper.show(ResourceUtils.getString(R.string.modify_account_validate_vercode));
            UserComponent userComponent = AppServices.getComponents().getUserManager();
            userComponent.getUserManager().getBindToken(code, null, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int resultCode, String data) {
                    BindPhoneController.this.loadingHelper.dismiss();
                    // A 200 without data counts as a wrong code, because step two cannot run
                    // without a token.
                    if (200 != resultCode || data == null) {
                        BindPhoneController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.userregister_code_error));
                        return;
                    }
                    BindPhoneController.this.verifyToken = data;
                    BindPhoneController.this.activity.switchStep(2);
                    if (fromRestore) {
                        BindPhoneController.this.activity.showHint(2, false, null);
                    } else {
                        String contact = CaptchaReqCountDownHelper.getCaptchaToken("bindphone2");
                        long remain = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_7.intValue(), contact);
                        if (remain > 0) {
                            BindPhoneController.this.activity.showHint(2, true, contact);
                            BindPhoneController.this.startSecondCountdown(remain);
                            return;
                        }
                        BindPhoneController.this.activity.showHint(2, false, null);
                    }
                }
            });
        }
    }

    /**
     * Only rejects empty input and shows a message for it; the code's format is not checked here.
     */
    public boolean validateCode(String code) {
        if (!StringUtils.isEmpty(code)) {
            return true;
        }
        this.loadingHelper.showMessage(ResourceUtils.getString(R.string.userregister_code_empty));
        return false;
    }

    /**
     * Resend action for step one. Inside the cooldown it sends nothing and only restarts the
     * countdown from the remaining time; for example, 42000 ms left gives a 42-second countdown.
     * Otherwise it requests a new code for the email.
     */
    public void resendFirstCode() {
        if (NetworkUtils.isNetworkAvailable(this.activity)) {
            long remain = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_6.intValue(), this.email);
            if (remain > 0) {
                this.activity.showHint(1, true, this.email);
                startFirstCountdown(remain);
                return;
            }
            this.activity.showHint(1, false, null);
            sendEmailCode();
            return;
        }
        this.loadingHelper.showMessage(ResourceUtils.getString(R.string.network_error));
    }

    private void sendEmailCode() {
        this.loadingHelper.show(ResourceUtils.getString(R.string.modify_account_getcoding));
        AppServices.getComponents().getUserManager().getUserManager().getCaptcha(null, new ResultCallback<CaptchaSendInfo>() {
            @Override
            public void onResultCallback(int resultCode, CaptchaSendInfo data) {
                BindPhoneController.this.loadingHelper.dismiss();
                if (200 == resultCode) {
                    // Recording the request with the email lets resendFirstCode and
                    // restoreFirstCountdown find the cooldown later; 60000 ms is the full
                    // countdown started after a fresh send.
                    CaptchaReqCountDownHelper.recordCaptchaRequest(CaptchaReqCountDownHelper.CAPTCHA_TYPE_6, BindPhoneController.this.email);
                    CaptchaReqCountDownHelper.putCaptchaToken("bindphone1", BindPhoneController.this.email);
                    BindPhoneController.this.startFirstCountdown(60000);
                    BindPhoneController.this.activity.showHint(1, true, BindPhoneController.this.email);
                    return;
                }
                BindPhoneController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.common_askvercode_failed));
                BindPhoneController.this.activity.showHint(1, false, null);
            }
        });
    }

    /**
     * A new or changed number always triggers a request. The same number with cooldown time left
     * only resumes its countdown. An expired one is sent again.
     */
    public void checkSecondCode(String phone) {
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            this.loadingHelper.showMessage(ResourceUtils.getString(R.string.network_error));
        } else if (validateAccount(phone)) {
            String lastPhone = CaptchaReqCountDownHelper.getCaptchaToken("bindphone2");
            if (lastPhone == null || !phone.equals(lastPhone)) {
                sendPhoneCode(phone);
                this.activity.showHint(2, false, null);
                return;
            }
            long remain = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_7.intValue(), phone);
            if (remain > 0) {
                startSecondCountdown(remain);
                this.activity.showHint(2, true, phone);
                return;
            }
            sendPhoneCode(phone);
            this.activity.showHint(2, false, null);
        }
    }

    /**
     * Needs verifyToken from verifyFirstCode. On 200 the number is saved under "bindphone2" so
     * verifyFirstCode and checkSecondCode can resume its countdown. 500 and 406 get their own
     * messages and any other code gets a generic failure; every failure clears the step-two hint.
     */
    private void sendPhoneCode(final String phone) {
        this.loadingHelper.show(ResourceUtils.getString(R.string.modify_account_getcoding));
        AppServices.getComponents().getUserManager().getUserManager().addNewContact(this.verifyToken, phone, "phone", null, new ResultCallback<CaptchaSendInfo>() {
            @Override
            public void onResultCallback(int resultCode, CaptchaSendInfo data) {
                BindPhoneController.this.loadingHelper.dismiss();
                if (200 == resultCode) {
                    CaptchaReqCountDownHelper.recordCaptchaRequest(CaptchaReqCountDownHelper.CAPTCHA_TYPE_7, phone);
                    CaptchaReqCountDownHelper.putCaptchaToken("bindphone2", phone);
                    BindPhoneController.this.startSecondCountdown(60000);
                    BindPhoneController.this.activity.showHint(2, true, phone);
                } else if (500 == resultCode) {
                    BindPhoneController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_getcode_over));
                    BindPhoneController.this.activity.showHint(2, false, null);
                } else if (406 == resultCode) {
                    BindPhoneController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_account_bindphone_used));
                    BindPhoneController.this.activity.showHint(2, false, null);
                } else {
                    BindPhoneController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.common_askvercode_failed));
                    BindPhoneController.this.activity.showHint(2, false, null);
                }
            }
        });
    }

    /**
     * Empty input and input failing StringUtils.isPhone each show a different message and return
     * false.
     */
    public boolean validateAccount(String phone) {
        if (StringUtils.isEmpty(phone)) {
            this.loadingHelper.showMessage(ResourceUtils.getString(R.string.userregister_account_empty));
            return false;
        } else if (StringUtils.isPhone(phone)) {
            return true;
        } else {
            this.loadingHelper.showMessage(ResourceUtils.getString(R.string.userregister_account_error));
            return false;
        }
    }

    /**
     * Both fields are checked before any request. Only the code goes to the server; the phone is
     * written to the local user after a 200.
     */
    public void submitNewPhone(final String phone, String code) {
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            this.loadingHelper.showMessage(ResourceUtils.getString(R.string.network_error));
        } else if (validateAccount(phone) && validateCode(code)) {
            this.loadingHelper.show(ResourceUtils.getString(R.string.modify_modify_ing));
            final UserComponent userComponent = AppServices.getComponents().getUserManager();
            userComponent.getUserManager().checkVerifyCode(null, code, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int resultCode, Boolean data) {
                    BindPhoneController.this.loadingHelper.dismiss();
                    if (200 == resultCode) {
                        // The cached user gets the new number and is written to the database; the
                        // is_update broadcast then tells receivers of that action to reload.
                        User user = userComponent.getUser();
                        if (user != null) {
                            user.phone = phone;
                            UserDbManager.updateUser(user);
                        }
                        Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
                        intent.putExtra("is_update", true);
                        BindPhoneController.this.activity.sendBroadcast(intent);
                        BindPhoneController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_success));
                        BindPhoneController.this.finishWithResult();
                    } else if (403 == resultCode) {
                        BindPhoneController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_modify_phone_error));
                    } else {
                        BindPhoneController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_failed));
                    }
                }
            });
        }
    }

    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("bindResult", true);
        // The caller reads the "bindResult" extra.
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }

    /**
     * Ticks report whole seconds left, so 59999 ms shows 59; onFinish reports 60 with the flag set
     * to true.
     */
    private void startFirstCountdown(long total) {
        if (this.firstTimer != null) {
            this.firstTimer.cancel();
        }
        this.firstTimer = new CountDownTimer(total, 1000) {
            @Override
            public void onTick(long l) {
                BindPhoneController.this.activity.onFirstCodeResult(l / 1000, false);
            }

            @Override
            public void onFinish() {
                BindPhoneController.this.activity.onFirstCodeResult(60, true);
            }
        };
        this.firstTimer.start();
    }

    /**
     * Called from onStart. It resumes the step-one countdown only when the contact saved under
     * "bindphone1" equals the current email and time remains; that saved value is the email stored
     * by sendEmailCode.
     */
    public void restoreFirstCountdown() {
        String phone = CaptchaReqCountDownHelper.getCaptchaToken("bindphone1");
        if (this.email != null && this.email.equals(phone)) {
            long remain = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.CAPTCHA_TYPE_6.intValue(), phone);
            if (remain > 0) {
                this.activity.showHint(1, true, this.email);
                startFirstCountdown(remain);
                return;
            }
            this.activity.showHint(1, false, null);
            return;
        }
        this.activity.showHint(1, false, null);
    }

    /**
     * Works like startFirstCountdown for the phone code, reporting through onSecondCodeResult
     * instead.
     */
    private void startSecondCountdown(long total) {
        if (this.secondTimer != null) {
            this.secondTimer.cancel();
        }
        this.secondTimer = new CountDownTimer(total, 1000) {
            @Override
            public void onTick(long l) {
                BindPhoneController.this.activity.onSecondCodeResult(l / 1000, false);
            }

            @Override
            public void onFinish() {
                BindPhoneController.this.activity.onSecondCodeResult(60, true);
            }
        };
        this.secondTimer.start();
    }
}
