/*
 * Drives the forgot-password screen: it checks the phone number, requests a reset captcha, resets
 * the password, logs straight in and then routes the user to a family screen. onCreate needs the
 * activity and UI handler in place; it restores a pending resend countdown or sends a new captcha
 * request. It also watches the SMS store to fill in the code. After a reset succeeds, startLogin
 * stores the user, and getHomeList picks the next screen from the server's home list, the launch
 * intent's "custom_go" type and "family_id". The activity, handler, countdown timer, username and
 * intent values are shared fields that the callbacks read later.
 */
package com.cydalin.ehouse.ui.usr.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.family.interfaces.IFamilyManager;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.user.IUserManager;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.utils.AvatarDownloader;
import com.cydalin.business.user.utils.AvatarUtils;
import com.cydalin.business.user.utils.CaptchaReqCountDownHelper;
import com.cydalin.business.user.utils.OnAvatarDownloadListener;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomDialog;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.ehouse.ui.entrance.activity.MainActivity;
import com.cydalin.ehouse.ui.settings.activity.FamilyPermissionActivity;
import com.cydalin.ehouse.ui.usr.activity.FamilySelectActivity;
import com.cydalin.ehouse.ui.usr.activity.UserGetPwdActivity;
import com.cydalin.ehouse.ui.usr.activity.UserRegisterActivity;
import com.cydalin.main.AppMain;
import com.cydalin.spotmau.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserGetPwdrController extends BaseController {

    private static final String TAG = "UserGetPwdrController";
    /* 控制类引用容器 */
    private UserGetPwdActivity mActivity;
    /**
     * Only one countdown runs at a time: initCountDownTimer cancels the old timer before replacing
     * it, and onDestory cancels it so no tick reaches a finished activity.
     */
    private CountDownTimer mDownTimer;
    private IUserManager mUserManager;
    private IFamilyManager mFamilyManager;
    private ProgressUtil mProgressUtil;
    /**
     * Copied from the "custom_go" extra and compared against the three join constants below in
     * getHomeList; it is also passed on to the register screen.
     */
    private String goType;
    private String name;
    /**
     * Stays -1 when the intent has no "family_id"; the join branches in getHomeList treat -1 as
     * "no target home".
     */
    private int homeId = -1;
    /**
     * Values that "custom_go" may carry; each picks a different screen after login.
     */
    private static final String NEW_JOIN = "NEW_USER_JOIN_APPLY";
    private static final String APPROVE_JOIN = "JOIN_APPLY_APPROVED";
    private static final String REJECT_JOIN = "JOIN_APPLY_REJECTED";

    /**
     * Registered in onCreate and unregistered in onDestory, so the pair must stay matched.
     */
    private SmsObserver mObserver;
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    /**
     * Holds the newest SMS body and is then overwritten in place with its extracted digits, which
     * the posted Runnable reads later.
     */
    private String body = null;

    public UserGetPwdrController(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        // mActivity is dereferenced right away, so setBaseActivity must already have run, and
        // mHandlerUI must already exist because the observer is built with it.
        super.onCreate();
        mProgressUtil = new ProgressUtil(mActivity);
        mUserManager = UserManager.getInstance();
        mFamilyManager = FamilyFactory.getFamilyManager();
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            goType = intent.getStringExtra("custom_go");
            homeId = intent.getIntExtra("family_id", -1);
        }
        mObserver=new SmsObserver(mActivity,mHandlerUI);
        // The second argument true also reports changes under child URIs of the SMS provider, so
        // each new message triggers getMsg.
        mActivity.getContentResolver().registerContentObserver(SMS_INBOX, true,mObserver);
        // name must be assigned before isRemainCountDown below, because that method reads the
        // field.
        name = TokenUtils.getUsername();
        // 验证号码是否为空
        if (!StringUtils.stringEmpty(name)) {
            mActivity.updateName(name);
        }
        // A new captcha is sent only when no resend wait is still running for this name, so
        // recreating the activity inside the wait does not send a second SMS.
        if (!isRemainCountDown()) {
            if (!StringUtils.stringEmpty(name)) {
                getResetPwdCaptcha(name);
            }
        }
    }

    @Override
    public void onDestory() {
        // Unregisters before the timer is cancelled and before the base teardown, so no SMS change
        // reaches a finished activity.
        mActivity.getContentResolver().unregisterContentObserver(mObserver);
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        super.onDestory();
    }

    @Override
    public BaseActivity getActivity() {
        return mActivity;
    }

    @Override
    public void setBaseActivity(BaseActivity baseActivity) {
        // The cast assumes this controller is only ever bound to a UserGetPwdActivity; any other
        // activity type throws ClassCastException.
        mActivity = (UserGetPwdActivity) baseActivity;
    }

    @Override
    public void initUIHandler() {
        mHandlerUI = new Handler();
    }

    /**
     * 当Activity重建时，设置倒计时在时间内重新设置
     */
    public boolean isRemainCountDown() {
        // Asks the helper how long the reset-captcha wait for the current name still has left; a
        // positive value restarts the countdown with that remainder instead of the full 60
        // seconds.
        boolean isRemainCountDown = false;
        long time = CaptchaReqCountDownHelper.getRemainTime(CaptchaReqCountDownHelper.RESET_PWD_CAPTCHA,
                name);
        if (time > 0) {
            isRemainCountDown = true;
            initCountDownTimer(time);
        }
        return isRemainCountDown;
    }

    /**
     * 获取重置密码的验证码
     */
    public void getResetPwdCaptcha(String username) {
        // A missing network only shows a toast, and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_net_error));
            return;
        }
        if (checkUserAccount(username)) {
            long time = CaptchaReqCountDownHelper.getRemainTime(
                    CaptchaReqCountDownHelper.RESET_PWD_CAPTCHA,
                    username);
            // A wait still running only resumes the countdown, so repeated taps within the wait
            // send no request.
            if (time > 0) {
                initCountDownTimer(time);
            } else {
                startGetResetPwdCode(username, null);
            }
        }
    }


    /**
     * 请求重置密码验证码
     */
    public void startGetResetPwdCode(final String username, String mailcode) {
        mProgressUtil.showProgressDialog(ResourceUtils
                .getResourcesString(R.string.register_get_vercode));
        // The second argument "phone" is passed as a fixed literal, and the third is null; the
        // callback receives an HTTP-like status.
        mUserManager.resetpwdCaptcha(username, "phone", null, new OnCallback<String>() {
                    @Override
                    public void onResultCallback(int status, String data) {
                        LogUtils.d(TAG, "status:" + status + "data:" + data);
                        mProgressUtil.cancelProgressDialog();
                        if (200 == status) {
                            // Records this request so getRemainTime can later report the wait
                            // left, which lets a recreated activity resume the countdown.
                            CaptchaReqCountDownHelper.putCaptchaRequest(
                                    CaptchaReqCountDownHelper.RESET_PWD_CAPTCHA,
                                    username);
                            CaptchaReqCountDownHelper.putCaptchaData("resetpwd", username);
                            // Starts the full 60000 ms wait on the UI thread through
                            // initCountDownTimer, so it is safe to call from this callback.
                            initCountDownTimer(60000L);
                            mProgressUtil.showToast(ResourceUtils
                                    .getResourcesString(R.string.register_getvercode_success));
                        } else if (status == 405) {
                            // A 405 status leads to the register dialog; the username is saved
                            // first so the register screen can use it.
                            TokenUtils.setUsername(username);
                            createRegisterDialog();
                        } else {
                            mProgressUtil.showToast(ResourceUtils
                                    .getResourcesString(R.string.userregister_getcode_failed));
                        }
                    }
                }
        );
    }


    /**
     * 重置用户密码
     */
    public void startResetPwd(final String username, final String password, String verCode) {
        // Checks run in a fixed order: network, account, captcha, password. Only the first failure
        // shows a toast, and nothing is sent until all pass.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_net_error));
            return;
        }
        if (!checkUserAccount(username)) {
            return;
        }
        if (!checkUserCaptcha(verCode)) {
            return;
        }
        if (!checkUserPwd(password)) {
            return;
        }
        mProgressUtil.showProgressDialog(ResourceUtils.getResourcesString(R.string.userregister_modify_ing), false);
        // The callback handles 200 with a user (log in with the new password), 403 (captcha error
        // toast), 405 (offer registration), 1002 or 1003 (network toast) and any other status
        // (generic failure toast).
        mUserManager.resetpwd(username, password, verCode, null, new OnCallback<User>() {
            @Override
            public void onResultCallback(int status, final User data) {
                mProgressUtil.cancelProgressDialog();
                LogUtils.d(TAG, "status :" + status + "data:" + data);
                if (200 == status && null != data) {
                    TokenUtils.setUsername(username);
                    TokenUtils.setUserpwd(password);
                    startLogin(username, password);
                } else if (status == 403) {
                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.register_vercode_error));
                } else if (status == 405) {
                    TokenUtils.setUsername(username);
                    createRegisterDialog();
                } else if (status == 1003 || status == 1002) {
                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userlogin_net_error));
                } else {
                    mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.getpwd_error));
                }
            }

        });
    }

    /**
     * 弹出dialog,选择是否去注册
     */
    private void createRegisterDialog() {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.view_belogout_text, null);
        final CustomDialog customizeDialogs = new CustomDialog(mActivity);
        customizeDialogs.setContentView(contentView);
        // The dialog can't be dismissed with back or an outside touch, so the user must pick one
        // of the two buttons.
        customizeDialogs.setCancelable(false);
        customizeDialogs.setButtonText(ResourceUtils
                .getResourcesString(R.string.userlogin_cancel), ResourceUtils
                .getResourcesString(R.string.userlogin_register_now));
        TextView textView = (TextView) contentView
                .findViewById(R.id.user_logout_hint);
        textView.setText(ResourceUtils.getResourcesString(R.string.userlogin_register_hint));
        customizeDialogs
                .setButtonProperty(new CustomDialog.IDialogsCallBack() {
                    @Override
                    public void DialogsCallBack(CustomDialog.ButtonType paramButtonType,
                                                CustomDialog thisDialogs) {
                        // The left button only closes the dialog. The right button opens
                        // registration with the same "custom_go" and "family_id", reports
                        // isLogined true and finishes this screen.
                        switch (paramButtonType) {
                            case leftButton:
                                thisDialogs.cancel();
                                break;
                            case rightButton:
                                //注冊
                                Intent intent = new Intent();
                                intent.putExtra("custom_go", goType);
                                intent.putExtra("family_id", homeId);
                                intent.setClass(mActivity, UserRegisterActivity.class);
                                mActivity.startActivity(intent);
                                setLoginedResult(true);
                                thisDialogs.cancel();
                                break;
                        }
                    }
                });
        customizeDialogs.setCanceledOnTouchOutside(false);
        customizeDialogs.show();
    }


    /**
     * 重置密码 登陆
     */
    public void startLogin(String username, final String password) {
        // The progress dialog stays up through login and is cancelled either on login failure here
        // or when the home-list callback starts.
        mProgressUtil.showProgressDialog(ResourceUtils.getResourcesString(R.string.userregister_modifysu_login),
                false);
        // 通知Server启动
        if (!DeviceCenter.getInstance().isStart()) {
            // Starts the app core if the device center is not running yet, before the login
            // request goes out.
            AppMain.getInstance().start();
        }
        mUserManager.login(username, password, null, new OnCallback<User>() {
            @Override
            public void onResultCallback(int status, final User data) {
                LogUtils.d(TAG, "register:startLogin" + status + " user:" + data);
                // The login result is handled on the UI thread because it touches the database,
                // the activity and further requests.
                mHandlerUI.post(new Runnable() {
                    @Override
                    public void run() {
                        if (200 == status && null != data) {
                            data.password = password;
                            data.setExitType(0);
                            // Replaces every stored user with this one, so only the user who just
                            // logged in is kept locally, marked with exit type 0.
                            DBUser.deleteAllUser();
                            DBUser.insertUser(data);
                            doWhenHttpLogined(data);
                            // getHomeList finishes the activity once its own response arrives, so
                            // setUsrInfo after it still runs while the activity is alive.
                            getHomeList(data.user_id);
                            setUsrInfo(username, password);
                        } else {
                            mProgressUtil.cancelProgressDialog();
                            // A failed login reports isLogined false and closes the screen; no
                            // error toast is shown here.
                            setLoginedResult(false);
                        }
                    }
                });
            }
        });
    }


    private void setUsrInfo(String name, String pwd) {
        TokenUtils.setUsername(name);
        TokenUtils.setUserpwd(pwd);
    }

    /**
     * Sends result code 102 with the isLogined flag to the calling activity and finishes this
     * screen in the same step.
     */
    public void setLoginedResult(boolean isLogined) {
        Intent intent = new Intent();
        intent.putExtra("isLogined", isLogined);
        LogUtils.d(TAG, "setresult isLogined:" + isLogined);
        mActivity.setResult(102, intent);
        mActivity.finish();
    }


    /**
     * http登陆成功之后，更新用户退出状态并按需下载头像
     */
    private void doWhenHttpLogined(final User data) {
        // 更新登陆用户的信息
        DBUser.updateUserExitType(data.user_id, 0);
        // A download happens only when AvatarUtils says the stored avatar is out of date; the new
        // MD5 is saved in the listener, after the download reports back.
        if (AvatarUtils.checkIfNeedUpdateAvatar(data.avatar, data.user_id, data.md5File)) {
            AvatarDownloader.downloadAvatar(data, new OnAvatarDownloadListener() {

                @Override
                public void onDownload(Bitmap bm, String messages) {
                    AvatarUtils.setAvatarMD5(data.user_id, data.md5File);
                }
            });
        }
    }

    /**
     * 初始化倒计时
     */
    public void initCountDownTimer(final long millisInFuture) {
        // Posted to mHandlerUI, so the timer is created on the handler's thread and both the
        // network callbacks and onCreate can call this.
        mHandlerUI.post(new Runnable() {

            @Override
            public void run() {
                if (mDownTimer != null) {
                    mDownTimer.cancel();
                }
                mDownTimer = new CountDownTimer(millisInFuture,
                        1000L) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division drops the rest: 42300 ms left shows 42, and the last
                        // tick can show 0.
                        long count = millisUntilFinished / 1000;
                        mActivity.updateButtonCount(count, false);
                    }

                    @Override
                    public void onFinish() {
                        // At the end the button is reset to show 60 with the flag true, while
                        // every tick passes false.
                        mActivity.updateButtonCount(60L, true);
                    }
                };
                mDownTimer.start();
            }
        });
    }

    /**
     * 检测用户账号信息
     */
    public boolean checkUserAccount(String phoneNum) {
        // Empty input gets an empty-account toast; non-empty input that fails StringUtils.isPhone
        // gets a format toast. Only one toast shows.
        boolean isPass = true;
        if (StringUtils.stringEmpty(phoneNum)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_account_empty));
            isPass = false;
        } else if (!StringUtils.isPhone(phoneNum)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_account_error));
            isPass = false;
        }
        return isPass;
    }

    /**
     * 检测密码产式是否满足需求
     */
    public boolean checkUserPwd(String pwd) {
        boolean isPass = true;
        if (StringUtils.stringEmpty(pwd)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_pwd_empty));
            isPass = false;
        } else if (pwd.length() > 24 || pwd.length() < 6) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_pwderror));
            isPass = false;
        } else if (!StringUtils.isValidPassword(pwd)) {
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.modify_pwd_pwderror));
            isPass = false;
        }
        return isPass;
    }

    /**
     * 检测用户验证信息
     */
    public boolean checkUserCaptcha(String captcha) {
        boolean isPass = true;
        // Only checks that the captcha is not empty; its format and length are left to the server.
        if (StringUtils.stringEmpty(captcha)) {
            // 请输入验证信息
            isPass = false;
            mProgressUtil.showToast(ResourceUtils.getResourcesString(R.string.userregister_code_empty));
        }
        return isPass;
    }

    /**
     * The userId is used only for setting the current home; the request itself carries just the
     * "gethomebyusr" tag.
     */
    private void getHomeList(final int userId) {
        mFamilyManager.getHomeByUser("gethomebyusr", new OnCallback<List<FamilyInfo>>() {
            @Override
            public void onResultCallback(int status, final List<FamilyInfo> homeList) {
                mProgressUtil.cancelProgressDialog();
                // A failed request or an empty list sends the user to family selection with
                // from_type 1, whatever "custom_go" holds.
                if (200 == status && null != homeList && homeList.size() > 0) {
                    if (!StringUtils.stringEmpty(goType)) {
                        // The new-join route needs a known homeId that appears in the list with
                        // role "family_head"; otherwise it falls through to the other checks and
                        // finally to forwardByHomeList.
                        if (goType.equals(NEW_JOIN) && -1 != homeId && checkNewJoinCorrect(homeList)) {
                            FamilyInfo f = new FamilyInfo();
                            f.role = "family_head";
                            f.id = homeId;
                            Intent intent = new Intent(mActivity, FamilyPermissionActivity.class);
                            intent.putExtra("send_type", 0);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        } else if (goType.equals(REJECT_JOIN)) {
                            Intent intent = new Intent(mActivity, FamilySelectActivity.class);
                            intent.putExtra("from_type", 1);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        } else if (goType.equals(APPROVE_JOIN)) {
                            // An approved join makes the approved home current and opens the main
                            // screen only if homeId is in the list; otherwise the normal home
                            // routing applies.
                            if (-1 != homeId && null != checkApproveJoinCorrect(homeList)) {
                                FamilyUtils.setCurHomeByUsr(checkApproveJoinCorrect(homeList), userId);
                                mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                                mActivity.finish();
                            } else {
                                forwardByHomeList(homeList, userId);
                            }
                        } else {
                            forwardByHomeList(homeList, userId);
                        }
                    } else {
                        forwardByHomeList(homeList, userId);
                    }
                } else {
                    Intent intent = new Intent(mActivity, FamilySelectActivity.class);
                    intent.putExtra("from_type", 1);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }
            }
        });
    }

    /**
     * True only for an entry whose id equals homeId and whose role is exactly "family_head"; a
     * match on id alone is not enough.
     */
    private boolean checkNewJoinCorrect(List<FamilyInfo> homeList) {
        boolean isExist = false;
        for (int i = 0; i < homeList.size(); i++) {
            if (homeId == homeList.get(i).id && "family_head".equals(homeList.get(i).role)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Returns the first entry whose id equals the homeId field, or null if none; role is not
     * checked here.
     */
    private FamilyInfo checkApproveJoinCorrect(List<FamilyInfo> homeList) {
        FamilyInfo f = null;
        for (int i = 0; i < homeList.size(); i++) {
            if (homeId == homeList.get(i).id) {
                f = homeList.get(i);
                break;
            }
        }
        return f;
    }

    private void forwardByHomeList(final List<FamilyInfo> homeList, final int userId) {
        FamilyInfo homeInfo;
        // Callers pass a non-empty list. With exactly one home it is chosen at once; with two or
        // more, the locally saved current home decides.
        switch (homeList.size()) {
            case 1:
                // 服务器上只存在1个家庭，使用该家庭作为当前家庭
                FamilyUtils.setCurHomeByUsr(homeList.get(0), userId);
                mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                break;
            default:
                // 本地存在家庭
                homeInfo = FamilyUtils.getCurHomeByUsr(userId);
                LogUtils.d(TAG, "local homeinfo:" + homeInfo);
                // The saved home is kept only if its id is still on the server list. Found: it is
                // re-saved and no new activity starts. Missing: an empty FamilyInfo is saved and
                // family selection opens.
                if (-1 != homeInfo.id) {
                    if (null != isExist(homeList, homeInfo.id)) {
                        FamilyUtils.setCurHomeByUsr(isExist(homeList, homeInfo.id), userId);
                    } else {
                        FamilyUtils.setCurHomeByUsr(new FamilyInfo(), userId);
                        Intent intent = new Intent(mActivity, FamilySelectActivity.class);
                        intent.putExtra("from_type", 1);
                        mActivity.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(mActivity, FamilySelectActivity.class);
                    intent.putExtra("from_type", 1);
                    mActivity.startActivity(intent);
                }
                break;
        }
        // Every branch ends here, so this screen always closes after routing, even when no new
        // activity was started.
        mActivity.finish();
    }

    /**
     * Linear search returning the first home with a matching id, or null for no match or an empty
     * list.
     */
    private FamilyInfo isExist(List<FamilyInfo> homeList, int homeId) {
        if (homeList.size() > 0) {
            for (FamilyInfo info : homeList) {
                if (homeId == info.id) {
                    return info;
                }
            }
        }
        return null;
    }

    class SmsObserver extends ContentObserver {

        public SmsObserver(Context context, Handler handler) {
            // The context argument is not used; change notifications arrive through the given
            // handler.
            super(handler);

        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            //设置更新验证码
            LogUtils.d(TAG,"onchange");
            // Every change in the SMS store triggers a full re-read of the newest message, not
            // just of the changed row.
            getMsg();
        }
    }

    private void getMsg() {
        ContentResolver cr = mActivity.getContentResolver();
        String[] PROJECTION = new String[]{"body"};
        // Sorting by "date desc" makes moveToFirst land on the newest message; only its body
        // column is fetched.
        Cursor cursor = cr.query(SMS_INBOX, PROJECTION, null,
                null, "date desc");
        // A null cursor, for example when the provider can't be queried, ends the read quietly.
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                // If the store is empty, body keeps whatever value it had from the previous
                // change.
                body = cursor.getString(cursor.getColumnIndex("body"));
            }
        } finally {
            cursor.close();
        }
        // Only a body containing this fixed reset-code phrase is used, so other messages are
        // ignored.
        if (body != null && body.contains("您的重置密码验证码，3分钟内输入有效，请勿向任何人泄露")) {
            LogUtils.d(TAG,"sms body received");
            // Every non-digit character is removed and the remaining digits are joined in order: a
            // body "ab 12 c 34" becomes "1234".
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(body);
            body = m.replaceAll("").trim();
            LogUtils.d(TAG,"sms vercode extracted");
            // The UI update is posted to mHandlerUI because the observer callback may not run on
            // the view thread.
            mHandlerUI.post(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.updateVerCode(body);
                                }
                            }
            );
        }
    }

}
