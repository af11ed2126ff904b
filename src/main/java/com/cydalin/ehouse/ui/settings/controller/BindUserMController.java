/*
 * Runs the phone-number registration screen in two stages: getting a registration captcha, then
 * registering with that code and a password. getRegisterCaptcha validates the number with
 * checkUserAccountForRegister, then asks CaptchaReqCountDownHelper for time left on an earlier
 * request. If time is left it only resumes the button countdown; otherwise startGetRegisterCaptcha
 * sends a new request. finishBind validates the password, registers under a 30-second timeout
 * message on mHandlerUI, then doXMPPlogin logs in, stores the user and opens family selection.
 * onCreate must run first, since it creates mProgressUtil and mUserManager and reads the intent
 * extras that toLogin passes on.
 */
package com.cydalin.ehouse.ui.settings.controller;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.user.IUserManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.ehouse.ui.settings.activity.BindUserMobileActivity;
import com.cydalin.ehouse.ui.usr.activity.FamilySelectActivity;
import com.cydalin.ehouse.ui.usr.activity.UserLoginActivity;
import com.cydalin.main.AppMain;
import com.cydalin.spotmau.R;

/**
 * 手机号绑定账号控制层，负责处理业务
 */
public class BindUserMController extends BaseController {

    private static final String TAG = "bindmobilectl";
    private IUserManager mUserManager;
    private BindUserMobileActivity mActivity;
    private ProgressUtil mProgressUtil;
    private CountDownTimer mDownTimer;
    /**
     * Read from the "custom_go" extra in parseIntent; used only when toLogin passes it on.
     */
    private String goType;
    /**
     * Becomes -1 when the intent lacks "family_id"; it stays at the int default 0 when getIntent
     * returns null.
     */
    private int homeId;
    /**
     * Milliseconds; finishBind multiplies it by 15, giving a 30000 ms registration timeout.
     */
    private static final int DEFAULT_TIMEOUT = 2000;
    private static final int VERIFYCODE_WHAT = 0;
    private static final int REGISTER_WHAT = 1;

    public BindUserMController(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built from mActivity, so setBaseActivity must already have stored the activity before
        // onCreate runs.
        mProgressUtil = new ProgressUtil(mActivity);
        mUserManager = UserManager.getInstance();
        parseIntent();
    }

    private void parseIntent() {
        Intent mIntent = mActivity.getIntent();
        if (mIntent != null) {
            goType = mIntent.getStringExtra("custom_go");
            homeId = mIntent.getIntExtra("family_id", -1);
        }
        LogUtils.d(TAG, "homeId:" + homeId + "gotype:" + goType);
    }

    @Override
    public BaseActivity getActivity() {
        return mActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity baseActivity) {
        mActivity = (BindUserMobileActivity) baseActivity;
    }

    @Override
    public void initUIHandler() {
        // Only delayed timeout messages arrive here. Reaching a case means the request got no
        // answer in time, so the pending request is cancelled by its tag and a failure toast is
        // shown.
        mHandlerUI = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                // The progress dialog is dismissed for every message, including unknown what
                // values that fall through to default.
                mProgressUtil.cancelProgressDialog();
                switch (msg.what) {
                    case VERIFYCODE_WHAT:
                        mUserManager.cancelUserRequest("submitCode");
                        mProgressUtil.showToast("提交验证码失败，请稍后重试");
                        break;
                    case REGISTER_WHAT:
                        mUserManager.cancelUserRequest("register");
                        mProgressUtil.showToast("提交密码失败，请稍后重试");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Entry point for the get-code button. It returns early with a toast when there is no network
     * or the number fails validation.
     */
    public void getRegisterCaptcha(String userName) {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_net_error));
            return;
        }
        if (checkUserAccountForRegister(userName)) {
            // A remaining time above zero means a captcha for this number was requested recently.
            // The countdown resumes for the remaining milliseconds and no new request is sent.
            long remain_time = CaptchaReqCountDownHelper.getRemainTime(
                    CaptchaReqCountDownHelper.REGISTER_CAPTCHA, userName);
            if (remain_time > 0) {
                initCountDownTimer(remain_time);
            } else {
                startGetRegisterCaptcha(userName, null);
            }
        }
    }

    /**
     * Returns true only for a non-empty string that StringUtils.isPhone accepts. Emptiness is
     * checked first, so an empty input gets the "empty" message rather than the "format" message.
     */
    private boolean checkUserAccountForRegister(String userName) {
        boolean flage = false;
        if (StringUtils.stringEmpty(userName)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_account_empty));
        } else if (!StringUtils.isPhone(userName)
                ) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_account_error));
        } else {
            flage = true;
        }
        return flage;
    }

    /**
     * The timer is built inside a post to mHandlerUI so it is created on that handler's thread.
     * Any existing timer is cancelled first, so only one timer updates the button. For 60000 ms
     * with 1000 ms ticks, a tick at 59400 ms shows 59 through integer division; onFinish restores
     * 60 with the button enabled.
     */
    public void initCountDownTimer(final long millisInFuture) {
        mHandlerUI.post(new Runnable() {
            @Override
            public void run() {
                if (mDownTimer != null) {
                    mDownTimer.cancel();
                }
                mDownTimer = new CountDownTimer(millisInFuture, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        long time_count = millisUntilFinished / 1000;
                        mActivity.updateButtonCount(time_count, false);
                    }

                    @Override
                    public void onFinish() {
                        mActivity.updateButtonCount(60, true);
                    }
                };
                mDownTimer.start();
            }
        });
    }

    /**
     * getRegisterCaptcha passes tempToken as null.
     */
    public void startGetRegisterCaptcha(final String userName, String tempToken) {
        mProgressUtil.showProgressDialog("正在获取验证码");
        // Disabled while the request is in flight to stop duplicate requests; both result branches
        // enable it again.
        mActivity.setGetCodeEnable(false);
        mUserManager.getRegisterCaptcha(userName, "phone", tempToken,
                new OnCallback<String>() {

                    @Override
                    public void onResultCallback(final int status, final String data) {
                        // The dialog is dismissed on the callback's thread; the UI work after it
                        // is posted to mHandlerUI.
                        mProgressUtil.cancelProgressDialog();
                        mHandlerUI.post(new Runnable() {

                            @Override
                            public void run() {
                                LogUtils.d(TAG, "status:" + status + "data:" + data);
                                if (200 == status) {
                                    mProgressUtil.showToast("获取验证码成功");
                                    mActivity.setGetCodeEnable(true);
                                    // Records this request so a later getRemainTime for the same
                                    // number returns the remaining cooldown. The number is also
                                    // stored under the "register" key.
                                    CaptchaReqCountDownHelper
                                            .putCaptchaRequest(
                                                    CaptchaReqCountDownHelper.REGISTER_CAPTCHA,
                                                    userName);
                                    CaptchaReqCountDownHelper.putCaptchaData("register",
                                            userName);
                                    // Starts a 60000 ms countdown, which matches the 60 that
                                    // onFinish writes back to the button.
                                    initCountDownTimer(60000L);
                                } else {
                                    mActivity.setGetCodeEnable(true);
                                    // For status 406 the number is saved with
                                    // TokenUtils.setUsername before the message telling the user
                                    // to log in. Any other non-200 status shows the generic
                                    // failure string.
                                    if (406 == status) {
                                        TokenUtils.setUsername(userName);
                                        mProgressUtil.showToast("该手机号已被绑定，请直接进行登录");
                                    }else{
                                        mProgressUtil.showToast(
                                                ResourceUtils.getResourcesString(R.string.userregister_getcode_failed));
                                    }
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Unlike getRegisterCaptcha, this does not check the name or code here; only the password is
     * validated locally.
     */
    public void finishBind(final String name,final String code, final String pwd) {
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_net_error));
            return;
        }

        if (checkPwd(pwd)) {
            mProgressUtil.showProgressDialog("正在注册");
            // Calls AppMain.start when DeviceCenter reports it is not started, before the register
            // request is sent.
            if (!DeviceCenter.getInstance().isStart()) {
                AppMain.getInstance().start();
            }
            mUserManager.register(name, pwd, "phone", code,
                    "register", new OnCallback<User>() {
                        @Override
                        public void onResultCallback(final int status, final User data) {
                            // Removing the pending timeout stops the handler from later cancelling
                            // this request and showing a second failure toast.
                            mHandlerUI.removeMessages(REGISTER_WHAT);
                            // Success needs both status 200 and a non-null User. A 200 with null
                            // data falls into the failure branch and shows the generic message.
                            if (200 == status && data != null) {
                                // The login user combines the server's user_id with the phone and
                                // the plain password entered here. The progress dialog stays up
                                // until doXMPPlogin finishes.
                                User user = new User();
                                user.user_id = data.user_id;
                                user.phone = name;
                                user.password = pwd;
                                doXMPPlogin(user);
                            } else {
                                mProgressUtil.cancelProgressDialog();
                                if (403 == status) {
                                    mProgressUtil.showToast("验证码错误");
                                }else if(406 == status){
                                    mProgressUtil.showToast("该手机号已存在，请直接进行登录");
                                } else {
                                    mProgressUtil.showToast("注册失败，请稍后重试");
                                }
                            }
                        }
                    });
            // Armed after the request is issued; it fires after 2000 × 15 = 30000 ms unless the
            // callback removes it first.
            mHandlerUI.sendEmptyMessageDelayed(REGISTER_WHAT, DEFAULT_TIMEOUT * 15);
        }
    }

    /**
     * Accepts 6 to 24 characters inclusive that also pass StringUtils.isValidPassword. For
     * example, a 5-character or 25-character password gets the error toast, while 24 characters
     * reaches the isValidPassword check.
     */
    private boolean checkPwd(String pwd) {
        boolean flage = false;
        if (StringUtils.stringEmpty(pwd)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_newpwdempty));
        } else if (pwd.length() > 24 || pwd.length() < 6) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_pwderror));
        } else if (!StringUtils.isValidPassword(pwd)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_pwderror));
        } else {
            flage = true;
        }
        return flage;
    }

    /**
     * Passes the same goType and homeId received by this screen on to the login screen. This
     * activity is not finished here.
     */
    public void toLogin() {
        Intent mIntent = new Intent(mActivity, UserLoginActivity.class);
        mIntent.putExtra("custom_go", goType);
        mIntent.putExtra("family_id", homeId);
        mActivity.startActivity(mIntent);
    }

    /**
     * Ends the registration flow. On status 200 with data, it stores the user in the database,
     * saves the credentials, opens FamilySelectActivity with from_type 1 and finishes this screen.
     */
    private void doXMPPlogin(final User user) {
        mUserManager.loginForXmpp(user, new OnCallback<User>() {
            @Override
            public void onResultCallback(final int status, User data) {
                // This dismisses the dialog that finishBind showed, on both the success and
                // failure paths.
                mProgressUtil.cancelProgressDialog();
                if (200 == status && data != null) {
                    DBUser.insertUser(user);
                    setUsrInfo(user.phone, user.password);
                    Intent mIntent = new Intent(mActivity, FamilySelectActivity.class);
                    mIntent.putExtra("from_type", 1);
                    mActivity.startActivity(mIntent);
                    mActivity.finish();
                } else {
                    // Only the failure toast is posted to mHandlerUI; the success branch runs
                    // directly in the callback.
                    mHandlerUI.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressUtil.showToast("注册失败");
                        }
                    });

                }
            }
        });
    }

    /**
     * Saves the phone and plain password into TokenUtils, the same store that the 406 captcha
     * branch writes the username to.
     */
    private void setUsrInfo(String name, String pwd) {
        TokenUtils.setUsername(name);
        TokenUtils.setUserpwd(pwd);
    }

}
