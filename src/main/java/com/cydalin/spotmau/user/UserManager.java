/*
 * Implements the account operations as one process-wide instance. Most requests are forwarded to
 * UserRepository, and their callbacks are wrapped so that results update shared state in
 * TokenUtils, UserSettings and UserDbManager before the caller hears of them. A captcha token
 * saved by the send-code and captcha calls is later read by the verify, reset, register and
 * bind-token calls. Password login runs over the GPB client. After a successful login this class
 * receives that client's status events, and certain codes lead to a broadcast followed by a local
 * logout.
 */
package com.cydalin.spotmau.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.StatusEvent;
import com.cydalin.spotmau.communication.gpb.bean.UserInfo;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.main.AppConfig;
import com.cydalin.spotmau.user.bean.CaptchaSendInfo;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.business.user.bean.UserBaseInfo;
import com.cydalin.spotmau.user.bean.UserProfile;
import com.cydalin.spotmau.user.bean.ZoneCommonListInfo;
import com.cydalin.spotmau.user.db.UserDbManager;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.spotmau.user.utils.UserInfoConverter;
import com.cydalin.spotmau.util.UserSettings;
import app.net.http.HttpHelper;
import app.net.http.RxSchedulers;
import app.service.ServiceLocator;

import java.util.Map;

/**
 * Manage user login, logout, settings.
 */
public class UserManager implements UserApi, IGpbClient.MessageListener {
    /**
     * State of the most recent login attempt: Loging while a request is out, then LoginSu or
     * LoginFailed once its reply is handled.
     */
    public enum LoginStatus {
        LoginSu,
        LoginFailed,
        Loging
    }
    /**
     * Starts as LoginFailed, so nobody counts as signed in before a login. It is read and written
     * only through the synchronized accessors, so the GPB and HTTP callback paths see each other's
     * updates.
     */
    private LoginStatus loginStatus = LoginStatus.LoginFailed;
    private UserRepository userRepository = new UserRepository();

    private Context context;
    private AppConfig appConfig;

    /**
     * Holder idiom: the JVM initialises this class, and so builds the single instance, on the
     * first getInstance call. Class-initialisation locking means concurrent first calls still get
     * that one instance.
     */
    private static class SingletonHolder {
        private final static UserManager instance = new UserManager();
    }

    public static UserManager getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public int getCurrentUserId() {
        // Reads stored state, so it can answer even when getLoginStatus is not LoginSu.
        return TokenUtils.getCurrentUserId();
    }

    public synchronized LoginStatus getLoginStatus() {
        return loginStatus;
    }

    @Override
    public void updateAvatar(String avatar, String unused, ResultCallback<Boolean> callback) {
        updateProfile(unused , null, avatar, callback);
    }

    @Override
    public void refreshUser(String tag, ResultCallback<User> callback) {
        userRepository.getUserInfo(callback);
    }

    private UserManager() {
    }

    /**
     * Must run before any broadcast method or register; context and appConfig stay null
     * until then and those calls would throw NullPointerException.
     */
    public void init(Context context, AppConfig appConfig) {
        this.context = context;
        this.appConfig = appConfig;
    }

    @Override
    public void logout(String tag, ResultCallback<Boolean> callback) {
        logoutSession(tag, 0, callback);
    }

    @Override
    public void sendRegisterCode(String userName, String type, String unused, final ResultCallback<String> callback) {
        // The captcha token stored here is read later by getBindToken, resetPassword,
        // register and checkVerifyCode, so this request has to finish first.
        userRepository.getRegisterCaptchaToken(userName, type, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String s) {
                // The token is saved only when the request succeeded and returned a non-empty
                // value. A failed or blank reply leaves any earlier captcha token in place.
                if (HttpStatusChecker.isSuccess(status) && !TextUtils.isEmpty(s)) {
                    TokenUtils.setCaptchaToken(s);
                }
                // The token is stored before the caller is told, and a null callback is allowed.
                if (null != callback) {
                    callback.onResultCallback(status, s);
                }
            }
        });
    }

    public void updateProfile(String account, String name, String avatar,
                              ResultCallback<Boolean> callback) {
        userRepository.updateProfile(name, avatar, callback);
    }

    @Override
    public void getBindToken(String verifyCode, String unused, ResultCallback<String> callback) {
        // Pairs the code with whatever captcha token TokenUtils currently holds, normally the one
        // from the last send-code or captcha request.
        userRepository.getBindToken(verifyCode, TokenUtils.getCaptchaToken(), callback);
    }

    /**
     * Clears the local session right after issuing the logout request, without waiting for its
     * reply. The user table, user token and stored login password are wiped, and the GPB client is
     * started again last.
     */
    public void logoutSession(String tag, int i, ResultCallback<Boolean> callback) {
        userRepository.logout(callback);
        UserDbManager.clearAll();
        UserSettings.setUserToken(null);
        TokenUtils.setLoginPassword(null);
        ServiceLocator.getGpbClient().start();
    }

    @Override
    public void addNewContact(String bindToken, String contact, String contactType, String unused,
                              ResultCallback<CaptchaSendInfo> callback) {
        // The wrapper saves the returned captcha token, so a later checkVerifyCode or bind-token
        // call can send it.
        userRepository.addNewContact(bindToken, contact, contactType,
                new ResultCaptchaSendInfoCallback(callback));
    }

    @Override
    public void getAreaList(String tag, ResultCallback<ZoneCommonListInfo> callback) {
        userRepository.getAreaList(callback);
    }

    /**
     * Sends an explicit broadcast to CommonReceiver in this app's own package, then logs out
     * locally with no callback. It needs the context from init.
     */
    public void notifyPasswordChanged() {
        Intent intent = new Intent("com.cydalin.user.changepwd");
        intent.setComponent(new ComponentName(context.getPackageName(), "com.cydalin.ui.usr.utils.CommonReceiver"));
        context.sendBroadcast(intent);

        logoutSession(null, 0, null);
    }

    private synchronized void setLoginStatus(LoginStatus status) {
        this.loginStatus = status;
    }

    @Override
    public void getUserSettings(String tag, ResultCallback<UserProfile> callback) {
        userRepository.getUserCenterInfo(callback);
    }

    /**
     * Follows the same broadcast-then-logout sequence as notifyPasswordChanged but with a
     * different action string, so the receiver gets a distinct intent for each case.
     */
    public void notifyLogout() {
        Intent intent = new Intent("com.cydalin.com.SHOW_LOGOUT_DIALOG");
        intent.setComponent(new ComponentName(context.getPackageName(), "com.cydalin.ui.usr.utils.CommonReceiver"));
        context.sendBroadcast(intent);

        logoutSession(null, 1054, null);
    }

    @Override
    public void unlinkAccount(String tag, String host, ResultCallback<Boolean> callback) {
        userRepository.unlinkAccount(host, callback);
    }

    @Override
    public User getCurrentUser() {
        return TokenUtils.getCurrentUser();
    }

    @Override
    public void login(String account, String password, String autologPassword, int expiredTime, String ignored,
                      String unused, String tag, ResultCallback<User> callback) {
        // Set before the request goes out, so getLoginStatus reports an attempt in progress until
        // LoginCompleteAction settles it.
        setLoginStatus(LoginStatus.Loging);

        IGpbClient gpbClient = ServiceLocator.getGpbClient();
        // The manager is detached for the whole attempt. LoginCompleteAction registers it again
        // only after a successful login that yields a converted user, so status events do not
        // reach this manager in the meantime.
        gpbClient.removeMessageListener(this);
        gpbClient.login(account, password, autologPassword, expiredTime, new LoginResponseCallback(this, autologPassword, gpbClient, callback));
    }

    @Override
    public void sendResetPasswordCode(String userName, String type, String unused, final ResultCallback<String> callback) {
        userRepository.getResetPasswordCaptchaToken(userName, type, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String s) {
                // Unlike sendRegisterCode, success alone is enough here, so an empty returned
                // token still replaces the stored one.
                if (HttpStatusChecker.isSuccess(status)) {
                    TokenUtils.setCaptchaToken(s);
                }
                if (null != callback) {
                    callback.onResultCallback(status, s);
                }
            }
        });
    }

    @Override
    public void changePassword(String oldPassword, String newPassword, String unused, final ResultCallback<String> callback) {
        userRepository.changePassword(oldPassword, newPassword, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int status, String s) {
                // On success, the string the server returns replaces the stored login password.
                if (HttpStatusChecker.isSuccess(status)) {
                    TokenUtils.setLoginPassword(s);
                }
                if (null != callback) {
                    callback.onResultCallback(status, s);
                }
            }
        });
    }

    @Override
    public void changeNickname(String nickname, String account, ResultCallback<Boolean> callback) {
        updateProfile(account, nickname, null, callback);
    }

    @Override
    public void resetPassword(String userName, String newPassword, String verifyCode, String unused,
                              ResultCallback<User> callback) {
        // Relies on the captcha token left by sendResetPasswordCode. UserLoginCallback then stores
        // the returned user's token and autolog password.
        userRepository.resetPassword(userName, newPassword, verifyCode,
                TokenUtils.getCaptchaToken(),
                new UserLoginCallback(callback));
    }

    @Override
    public void register(String userName, String password, String registerType, String verifyCode, String unused, ResultCallback<User> callback) {
        // appConfig comes from init, so this throws NullPointerException if init has not run.
        userRepository.register(userName, password, registerType, verifyCode,
                TokenUtils.getCaptchaToken(),
                appConfig.getProductType(),
                new UserLoginCallback(callback));
    }

    @Override
    public void loginWithToken(String userName, String password, String autologPassword,
                               String unused, ResultCallback<User> callback) {
        // Uses the same Loging marker as login, but this path goes over HTTP, and
        // ResultUserInfoCallback sets the final status.
        setLoginStatus(LoginStatus.Loging);
        // autologPassword is also handed over as the callback's autologPwd.
        userRepository.login(userName, password,
                autologPassword, new ResultUserInfoCallback(autologPassword, callback));
    }

    @Override
    public void getCaptcha(String tag, ResultCallback<CaptchaSendInfo> callback) {
        // The wrapper stores the returned captcha_token, which checkVerifyCode and the other
        // token-reading calls send later.
        userRepository.getModifyContactCaptcha(new ResultCaptchaSendInfoCallback(callback));
    }

    @Override
    public void checkVerifyCode(String tag, String verifyCode, ResultCallback<Boolean> callback) {
        // Sends the token saved by the most recent captcha or send-code call, so one of those has
        // to have completed first.
        userRepository.checkVerifyCode(verifyCode, TokenUtils.getCaptchaToken(), callback);

    }

    @Override
    public void updateAreaItems(String tag, Map<String, ZoneCommonListInfo.ZoneCommonInfo> items,
                                ResultCallback<Boolean> callback) {
        userRepository.updateAreaItems(items, callback);
    }

    @Override
    public void getUserBaseInfo(String tag, int userId, ResultCallback<UserBaseInfo> callback) {
        userRepository.getUserById(userId, callback);
    }

    @Override
    public void onMessage(StatusEvent event) {
        SpLogger.logDebug("UserManager", "GPB event " + event.getType() + " " + event.getStatus());
        // Only login and connection events are acted on; any other type is just logged.
        switch (event.getType()){
            case StatusEvent.TYPE_LOGIN:
                onAutologPasswordError(event.getStatus());
                break;

            case StatusEvent.TYPE_CONNECTION:
                // Statuses 1218 and 1213 each send their broadcast and then end the local session;
                // any other connection status does nothing.
                if (event.getStatus() == 1218) {// show the logout dialog
                    this.notifyLogout();
                } else if (event.getStatus() == 1213) {// password changed
                    this.notifyPasswordChanged();
                }
                break;
        }

    }


    /**
     * Only status 1223 sends this broadcast; every other login status is ignored. Like the other
     * broadcasts, it needs the context from init.
     */
    public void onAutologPasswordError(int errCode) {
        if (errCode == 1223) {
            Intent intent = new Intent("com.cydalin.user.autolog_errpwd");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.cydalin.ui.usr.utils.CommonReceiver"));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Holds what the completion step needs: the manager whose state it updates, the autolog
     * password the caller passed, the client to register with again, and the caller's callback. It
     * is static, so the manager is held through a field rather than an implicit outer reference.
     */
    static class LoginResponseCallback implements IGpbClient.Callback<UserInfo> {
        final UserManager userManager;
        final String password;
        final IGpbClient client;
        final ResultCallback<User> resultCallback;

        LoginResponseCallback(UserManager userManager, String autologPwd, IGpbClient gpbClient, ResultCallback<User> callback) {
            this.userManager = userManager;
            this.password = autologPwd;
            this.client = gpbClient;
            this.resultCallback = callback;
        }

        @Override
        public void onResult(final UserInfo userInfo, final int code, String s) {
            // Runs LoginCompleteAction as the completion action of an empty Observable, on
            // whatever schedulers RxSchedulers.applySchedulers attaches. The message string s is
            // not passed on.
            RxSchedulers.applySchedulers(io.reactivex.Observable.empty()).doOnComplete(new LoginCompleteAction(this, code, userInfo)).subscribe();
        }

        static class LoginCompleteAction implements io.reactivex.functions.Action {
            final LoginResponseCallback responseCallback;
            final int code;
            final UserInfo userInfo;

            LoginCompleteAction(LoginResponseCallback responseCallback, int code, UserInfo userInfo) {
                this.responseCallback = responseCallback;
                this.code = code;
                this.userInfo = userInfo;
            }

            @Override
            public void run() throws Exception {
                SpLogger.logVerbose("UserManager", "login:" + code);

                // Success needs both code 200 and a non-null userInfo. A 200 reply with null info
                // takes the failure branch and reports that code with a null user.
                if (code == 200 && userInfo != null) {//login is succeed
                    SpLogger.logDebug("UserManager", "login:" + userInfo);
                    responseCallback.userManager.setLoginStatus(LoginStatus.LoginSu);

                    // The token is stored before conversion, so it is kept even if conversion
                    // yields null.
                    UserSettings.setUserToken(userInfo.user_token);
                    User user = UserInfoConverter.fromUserInfoMessage(userInfo);
                    if (user != null) {
                        // The id is stored as a decimal string, for example user_id 42 becomes
                        // "42", both here and for HttpHelper.
                        UserSettings.setSettingsValue(user.user_id + "");
                        UserSettings.setCurUserFullId(user.full_id);
                        UserDbManager.saveUser(user);
                        HttpHelper.setUserId(user.user_id+"");
                    }

                    // A non-empty caller password wins. With an empty one and a converted user,
                    // the server's value is stored instead: autologPassword "" and
                    // autolog_password "abc" store "abc". With an empty password and a null user,
                    // the empty caller value is stored.
                    if (StringUtils.isEmpty(responseCallback.password) && user != null) {
                        TokenUtils.setLoginPassword(user.autolog_password);
                        SpLogger.logDebug("UserManager", "login autologPwd is null");
                    } else {
                        TokenUtils.setLoginPassword(responseCallback.password);
                        SpLogger.logDebug("UserManager", "login autologPwd is not null");
                    }

                    // The listener and the caller's callback are reached only with a converted
                    // user. If conversion returns null, the status is still LoginSu but no
                    // callback runs.
                    if (user != null) {
                        responseCallback.client.setMessageListener(responseCallback.userManager);

                        if (responseCallback.resultCallback != null) {
                            responseCallback.resultCallback.onResultCallback(code, user);
                        }
                    }

                } else {
                    // Failed logins leave the stored token and password as they were, and report
                    // the raw code with a null user.
                    responseCallback.userManager.setLoginStatus(LoginStatus.LoginFailed);
                    SpLogger.logError("UserManager", "登录请求失败:" + code);

                    if (responseCallback.resultCallback != null) {
                        responseCallback.resultCallback.onResultCallback(code, null);
                    }
                }

            }
        }
    }

    /**
     * An inner class, so it can call the manager's setLoginStatus directly.
     */
    class ResultUserInfoCallback implements ResultCallback<User> {
        final String autologPwd;
        final ResultCallback<User> callback;

        ResultUserInfoCallback(String autologPwd, ResultCallback<User> callback) {
            this.autologPwd = autologPwd;
            this.callback = callback;
        }

        @Override
        public void onResultCallback(int status, User user) {
            // The token is overwritten on every reply, whatever the status, and set to null when
            // no user came back.
            UserSettings.setUserToken(user != null ? user.user_token : null);
            // A non-empty autologPwd from the caller leaves the stored login password untouched.
            // Only an empty one takes the server's autolog_password, or null when there is no
            // user.
            if (StringUtils.isEmpty(autologPwd)) {
                TokenUtils.setLoginPassword(user != null ? user.autolog_password : null);
            }
            setLoginStatus(HttpStatusChecker.isSuccess(status)
                    ? LoginStatus.LoginSu : LoginStatus.LoginFailed);

            if (null != callback) {
                callback.onResultCallback(status, user);
            }
        }
    }

    /**
     * Used by register and resetPassword. Unlike ResultUserInfoCallback, it ignores the status,
     * changes stored credentials only when a user is returned, and never touches the login status.
     */
    class UserLoginCallback implements ResultCallback<User> {
        final ResultCallback<User> callback;

        UserLoginCallback(ResultCallback<User> callback) {
            this.callback = callback;
        }

        @Override
        public void onResultCallback(int code, User user) {
            if (null != user) {
                UserSettings.setUserToken(user.user_token);
                TokenUtils.setLoginPassword(user.autolog_password);
            }

            if (null != callback) {
                callback.onResultCallback(code, user);
            }
        }
    }

    /**
     * Used by addNewContact and getCaptcha. It stores the returned captcha_token whenever an info
     * object arrives, regardless of status, so later calls that read TokenUtils.getCaptchaToken
     * send it.
     */
    class ResultCaptchaSendInfoCallback implements ResultCallback<CaptchaSendInfo> {
        final ResultCallback<CaptchaSendInfo> callback;

        ResultCaptchaSendInfoCallback(ResultCallback<CaptchaSendInfo> callback) {
            this.callback = callback;
        }

        @Override
        public void onResultCallback(int status, CaptchaSendInfo captchaSendInfo) {
            if (null != captchaSendInfo) {
                TokenUtils.setCaptchaToken(captchaSendInfo.captcha_token);
            }

            if (null != callback) {
                callback.onResultCallback(status, captchaSendInfo);
            }
        }
    }

}
