/*
 * Drives a two-step change of the account's phone or email. A code sent to the current contact is
 * exchanged for a verify token, then a code is requested for the new contact with that token and
 * submitted. modify_type from the launching intent selects the rules: 2 means phone and any other
 * value email. It also picks captcha type 3 or 4 and suffixes the saved-contact keys
 * "getFirstCode" and "getSecondCode". Countdown timers are created through the handler built in
 * onCreate, so onCreate and then onStart must run before the other methods.
 */
package com.cydalin.ui.controller;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;

import app.base.BasePresenter;
import app.base.BaseView;
import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.user.UserApi;
import com.cydalin.spotmau.user.bean.CaptchaSendInfo;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.ui.BaseActivity;
import com.cydalin.common.util.LoadingDialog;
import com.cydalin.ui.usr.activity.ModifyContactActivity;

public class ModifyContactController extends BasePresenter {
    private ModifyContactActivity activity;
    private LoadingDialog loadingHelper;
    /**
     * Set in onStart from the user component; every code request and current-user lookup goes
     * through it.
     */
    private UserApi userManager;
    /**
     * From the intent's user_id, -1 when missing; submitNewContact only updates the stored user
     * when it is above zero.
     */
    private int userId;
    /**
     * From modify_type, -1 when missing. 2 selects phone handling and anything else email
     * handling, except the 403 message, which needs exactly 2 or 3.
     */
    private int modifyType;
    /**
     * Name of the current account, or "" without a user manager or user; step one's code goes
     * here, and the saved step-one contact is compared with it.
     */
    private String currentContact;
    private String verifyToken;

    private CountDownTimer firstTimer;
    private CountDownTimer secondTimer;

    public ModifyContactController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void attachView(BaseView view) {
        this.activity = (ModifyContactActivity) view;
    }

    @Override
    public void onCreate() {
        // startCountdown posts through this handler, so it must exist before any countdown starts.
        this.handler = new Handler();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.loadingHelper = new LoadingDialog(this.activity);
        this.userManager = AppServices.getComponents().getUserManager().getUserManager();
        this.userId = this.activity.getIntent().getIntExtra("user_id", -1);
        this.modifyType = this.activity.getIntent().getIntExtra("modify_type", -1);
        if (this.userManager == null || this.userManager.getCurrentUser() == null) {
            this.currentContact = "";
        } else {
            this.currentContact = this.userManager.getCurrentUser().getValidUserName();
        }
        // Step and account type are set before checkSavedFirstCode, so a resumed countdown lands
        // on the step-one screen.
        this.activity.showStep(1);
        this.activity.setAccountType(this.modifyType);
        checkSavedFirstCode();
        SpLogger.logDebug("ModifyContactController", "userid:" + this.userId + "modifyType:" + this.modifyType + "information:" + this.currentContact);
    }

    /**
     * Sends a code to the current contact. On 200 it records the request against that contact
     * under captcha type 3 when modifyType is 2, else type 4, and saves the contact under
     * "getFirstCode" plus modifyType. It then starts the full 60000 ms countdown.
     */
    public void requestFirstCode() {
        this.loadingHelper.show(ResourceUtils.getString(R.string.modify_account_getcoding));
        this.userManager.getCaptcha(null, new ResultCallback<CaptchaSendInfo>() {
            @Override
            public void onResultCallback(int resultCode, CaptchaSendInfo data) {
                ModifyContactController.this.loadingHelper.dismiss();
                if (200 == resultCode) {
                    CaptchaReqCountDownHelper.recordCaptchaRequest(ModifyContactController.this.modifyType == 2 ? CaptchaReqCountDownHelper.CAPTCHA_TYPE_3 : CaptchaReqCountDownHelper.CAPTCHA_TYPE_4, ModifyContactController.this.currentContact);
                    CaptchaReqCountDownHelper.putCaptchaToken("getFirstCode" + ModifyContactController.this.modifyType, ModifyContactController.this.currentContact);
                    ModifyContactController.this.startCountdown(1, 60000);
                    ModifyContactController.this.activity.showHint(1, true, ModifyContactController.this.currentContact);
                    return;
                }
                ModifyContactController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.common_askvercode_failed));
                ModifyContactController.this.activity.showHint(1, false, null);
            }
        });
    }

    /**
     * Resend action for step one, whatever its name suggests. Inside the cooldown it sends nothing
     * and restarts the countdown from the remaining time; for example, 25000 ms left gives 25
     * seconds. Otherwise it requests a new code.
     */
    public void restoreFirstCountdown() {
        if (NetworkUtils.isNetworkAvailable(this.activity)) {
            long remain = CaptchaReqCountDownHelper.getRemainTime((this.modifyType == 2 ? CaptchaReqCountDownHelper.CAPTCHA_TYPE_3 : CaptchaReqCountDownHelper.CAPTCHA_TYPE_4).intValue(), this.currentContact);
            if (remain > 0) {
                this.activity.showHint(1, true, this.currentContact);
                startCountdown(1, remain);
                return;
            }
            this.activity.showHint(1, false, null);
            requestFirstCode();
            return;
        }
        this.loadingHelper.showMessage(ResourceUtils.getString(R.string.network_error));
    }

    /**
     * Run from onStart. It resumes the step-one countdown only when the contact saved with the
     * last request equals the current one and time remains; a different or absent saved contact
     * just clears the hint.
     */
    public void checkSavedFirstCode() {
        String savedCode = CaptchaReqCountDownHelper.getCaptchaToken("getFirstCode" + this.modifyType);
        if (this.currentContact.equals(savedCode)) {
            long remain = CaptchaReqCountDownHelper.getRemainTime((this.modifyType == 2 ? CaptchaReqCountDownHelper.CAPTCHA_TYPE_3 : CaptchaReqCountDownHelper.CAPTCHA_TYPE_4).intValue(), savedCode);
            if (remain > 0) {
                this.activity.showHint(1, true, this.currentContact);
                startCountdown(1, remain);
                return;
            }
            this.activity.showHint(1, false, null);
            return;
        }
        this.activity.showHint(1, false, null);
    }

    /**
     * Exchanges the step-one code for the verify token that requestSecondCode needs, then shows
     * step two. Unless fromRestore is true, a second-step code still in its cooldown resumes its
     * countdown with the saved contact shown.
     */
    public void verifyFirstCode(String code, final boolean fromRestore) {
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            this.loadingHelper.showMessage(ResourceUtils.getString(R.string.network_error));
        } else if (validateCode(code)) {
            this.loadingHelper.show(ResourceUtils.getString(R.string.modify_account_validate_vercode));
            this.userManager.getBindToken(code, null, new ResultCallback<String>() {
                @Override
                public void onResultCallback(int resultCode, String data) {
                    ModifyContactController.this.loadingHelper.dismiss();
                    // A 200 without a token is treated as a wrong code, since step two cannot
                    // proceed without it.
                    if (200 != resultCode || data == null) {
                        ModifyContactController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.userregister_code_error));
                        return;
                    }
                    ModifyContactController.this.verifyToken = data;
                    ModifyContactController.this.activity.showStep(2);
                    if (fromRestore) {
                        ModifyContactController.this.activity.showHint(2, false, null);
                    } else {
                        String savedCode = CaptchaReqCountDownHelper.getCaptchaToken("getSecondCode" + ModifyContactController.this.modifyType);
                        long remain = CaptchaReqCountDownHelper.getRemainTime((ModifyContactController.this.modifyType == 2 ? CaptchaReqCountDownHelper.CAPTCHA_TYPE_3 : CaptchaReqCountDownHelper.CAPTCHA_TYPE_4).intValue(), savedCode);
                        if (remain > 0) {
                            ModifyContactController.this.activity.showHint(2, true, savedCode);
                            ModifyContactController.this.startCountdown(2, remain);
                        } else {
                            ModifyContactController.this.activity.showHint(2, false, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Only rejects empty input; the code's format is not checked here.
     */
    public boolean validateCode(String code) {
        if (!StringUtils.isEmpty(code)) {
            return true;
        }
        this.loadingHelper.showMessage(ResourceUtils.getString(R.string.userregister_code_empty));
        return false;
    }

    /**
     * Needs verifyToken from verifyFirstCode. The type sent is "phone" when step is 1 or
     * modifyType is 2, else "email". checkSecondCode passes step 2, so modifyType 3 sends "email"
     * and modifyType 2 sends "phone".
     */
    public void requestSecondCode(int step, final String contact) {
        final String type = (1 == step || this.modifyType == 2) ? "phone" : "email";
        this.loadingHelper.show(ResourceUtils.getString(R.string.modify_account_getcoding));
        this.userManager.addNewContact(this.verifyToken, contact, type, null, new ResultCallback<CaptchaSendInfo>() {
            @Override
            public void onResultCallback(int resultCode, CaptchaSendInfo data) {
                ModifyContactController.this.loadingHelper.dismiss();
                if (200 == resultCode) {
                    CaptchaReqCountDownHelper.recordCaptchaRequest(ModifyContactController.this.modifyType == 2 ? CaptchaReqCountDownHelper.CAPTCHA_TYPE_3 : CaptchaReqCountDownHelper.CAPTCHA_TYPE_4, contact);
                    CaptchaReqCountDownHelper.putCaptchaToken("getSecondCode" + ModifyContactController.this.modifyType, contact);
                    ModifyContactController.this.startCountdown(2, 60000);
                    ModifyContactController.this.activity.showHint(2, true, contact);
                    return;
                }
                // 500 and 406 get their own messages, and the 406 message depends on the contact
                // kind; every failure ends by clearing the step-two hint.
                if (500 == resultCode) {
                    ModifyContactController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_getcode_over));
                } else if (406 == resultCode) {
                    ModifyContactController.this.loadingHelper.showMessage(ResourceUtils.getString(ModifyContactController.this.modifyType == 2 ? R.string.modify_account_phone_used : R.string.modify_account_email_used));
                } else {
                    ModifyContactController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.common_askvercode_failed));
                }
                ModifyContactController.this.activity.showHint(2, false, null);
            }
        });
    }

    /**
     * Timer creation is posted to the handler. Step 1 or 2 picks the timer, which is cancelled and
     * replaced so only one per step runs; any other step does nothing. Ticks report whole seconds,
     * so 59999 ms shows 59, and onFinish reports 60 with the flag set to true.
     */
    public void startCountdown(int step, final long total) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (1 == step) {
                    if (ModifyContactController.this.firstTimer != null) {
                        ModifyContactController.this.firstTimer.cancel();
                    }
                    ModifyContactController.this.firstTimer = new CountDownTimer(total, 1000) {
                        @Override
                        public void onTick(long l) {
                            // The timer cancels itself once the activity is finishing, so no
                            // countdown updates reach a closing screen.
                            if (ModifyContactController.this.activity.isFinishing()) {
                                cancel();
                                return;
                            }
                            ModifyContactController.this.activity.setCountdown(1, l / 1000, false);
                        }

                        @Override
                        public void onFinish() {
                            ModifyContactController.this.activity.setCountdown(1, 60, true);
                        }
                    };
                    ModifyContactController.this.firstTimer.start();
                } else if (2 == step) {
                    if (ModifyContactController.this.secondTimer != null) {
                        ModifyContactController.this.secondTimer.cancel();
                    }
                    ModifyContactController.this.secondTimer = new CountDownTimer(total, 1000) {
                        @Override
                        public void onTick(long l) {
                            if (ModifyContactController.this.activity.isFinishing()) {
                                cancel();
                                return;
                            }
                            ModifyContactController.this.activity.setCountdown(2, l / 1000, false);
                        }

                        @Override
                        public void onFinish() {
                            ModifyContactController.this.activity.setCountdown(2, 60, true);
                        }
                    };
                    ModifyContactController.this.secondTimer.start();
                }
            }
        });
    }

    /**
     * Checks for empty input first, then phone format when modifyType is 2 and email format
     * otherwise; each failure shows a message for that kind and returns false.
     */
    public boolean validateContact(String contact) {
        if (StringUtils.isEmpty(contact)) {
            if (2 == this.modifyType) {
                this.loadingHelper.showMessage(ResourceUtils.getString(R.string.userregister_account_empty));
            } else {
                this.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_email_empty));
            }
            return false;
        }
        if (2 == this.modifyType) {
            if (!StringUtils.isPhone(contact)) {
                this.loadingHelper.showMessage(ResourceUtils.getString(R.string.userregister_account_error));
                return false;
            }
        } else if (!StringUtils.isEmail(contact)) {
            this.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_email_error));
            return false;
        }
        return true;
    }

    /**
     * A new or changed contact always gets a code. The same contact with cooldown time left only
     * resumes its countdown, and an expired one is sent again.
     */
    public void checkSecondCode(String contact) {
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            this.loadingHelper.showMessage(ResourceUtils.getString(R.string.network_error));
        } else if (validateContact(contact)) {
            String savedCode = CaptchaReqCountDownHelper.getCaptchaToken("getSecondCode" + this.modifyType);
            if (savedCode == null || !contact.equals(savedCode)) {
                requestSecondCode(2, contact);
                this.activity.showHint(2, false, null);
                return;
            }
            long remain = CaptchaReqCountDownHelper.getRemainTime((this.modifyType == 2 ? CaptchaReqCountDownHelper.CAPTCHA_TYPE_3 : CaptchaReqCountDownHelper.CAPTCHA_TYPE_4).intValue(), contact);
            if (remain > 0) {
                startCountdown(2, remain);
                this.activity.showHint(2, true, contact);
                return;
            }
            requestSecondCode(2, contact);
            this.activity.showHint(2, false, null);
        }
    }

    /**
     * Only the code goes to the server. After a 200 the new contact is written to the local user
     * as a phone or an email, chosen by modifyType.
     */
    public void submitNewContact(String contact, String code) {
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            this.loadingHelper.showMessage(ResourceUtils.getString(R.string.network_error));
        } else if (validateContact(contact) && validateCode(code)) {
            final String type = 2 == this.modifyType ? "phone" : "email";
            this.loadingHelper.show(ResourceUtils.getString(R.string.modify_modify_ing));
            this.userManager.checkVerifyCode(null, code, new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int resultCode, Boolean data) {
                    ModifyContactController.this.loadingHelper.dismiss();
                    if (200 == resultCode) {
                        // The stored user is changed only when the intent carried a positive
                        // user_id.
                        if (ModifyContactController.this.userId > 0) {
                            User user = ModifyContactController.this.userManager.getCurrentUser();
                            if (user != null) {
                                if ("phone".equals(type)) {
                                    user.phone = contact;
                                } else {
                                    user.email = contact;
                                }
                                UserDbManager.updateUser(user);
                            }
                        }
                        // The is_update broadcast tells receivers of this action to reload, and
                        // then the screen closes.
                        Intent intent = new Intent("com.e1719.maa.view.left.LeftFragment");
                        intent.putExtra("is_update", true);
                        ModifyContactController.this.activity.sendBroadcast(intent);
                        ModifyContactController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_success));
                        ModifyContactController.this.activity.finish();
                    } else if (403 == resultCode) {
                        if (2 == ModifyContactController.this.modifyType) {
                            ModifyContactController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_modify_phone_error));
                        } else if (3 == ModifyContactController.this.modifyType) {
                            ModifyContactController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_modify_email_error));
                        }
                    } else {
                        ModifyContactController.this.loadingHelper.showMessage(ResourceUtils.getString(R.string.modify_failed));
                    }
                }
            });
        }
    }
}
