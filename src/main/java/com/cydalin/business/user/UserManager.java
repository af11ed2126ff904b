/*
 * Acts as the app's account client. Most public methods build a request body, either a Gson
 * JsonObject or a bean, and send it through CloudAPI under a numbered request code. The outcome
 * goes to an OnCallback as a status plus data: 200 on success, or the cloud error code otherwise.
 * Most of them also arm a TimeoutHandler that reports 1004 or 1202 if no reply removes its message
 * within 30 seconds. Login runs in two stages: an HTTP login stores the token and the user row,
 * then doXmppLogin signs into the messaging client, whose events finish the caller's callback. The
 * singleton's usrStatus, isCancel, hasCallbacked and icsl fields are shared between these
 * callbacks and every timeout handler.
 */
package com.cydalin.business.user;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.cydalin.business.device.ipc.impl.YooseeIPCCore;
import com.cydalin.business.user.bean.EAppUser;
import com.cydalin.business.user.bean.EGetUserExtendsInfoReq;
import com.cydalin.business.user.bean.ESetUserExtendInfoReq;
import com.cydalin.business.user.bean.EUserExtendInfo;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.cloudapi.bean.ECaptcha;
import com.cydalin.core.cloudapi.bean.EContact;
import com.cydalin.business.user.bean.ERegister;
import com.cydalin.core.cloudapi.bean.EValidateVerCode;
import com.cydalin.business.user.bean.User;
import com.cydalin.business.user.bean.UserCertInfo;
import com.cydalin.business.user.bean.UserR;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.business.user.utils.UserUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.AppUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.PhoneUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.coap.CoapProxy;
import com.cydalin.core.db.bean.DBUser;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.StewardInfo;
import com.cydalin.core.net.bean.StewardP;
import com.cydalin.core.cloudapi.LibConstants;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.xmpp.bean.XEvent;
import com.cydalin.core.xmpp.bean.XStatEvent;
import com.cydalin.core.xmpp.impl.XMPPClient;
import com.cydalin.core.xmpp.interfaces.IXmppClient;
import com.cydalin.exception.cloud.CloudUnpackagingException;
import com.cydalin.main.AppContext;

import java.util.List;

/**
 * 直接操作CloudAPI类，获取数据直接通过callback回调出来
 *
 */
public class UserManager implements IUserManager {

    /**
     * Log tag for nearly every LogUtils call here; getRegisterCaptcha logs its request body under
     * defaultRequestTag instead.
     */
    private static final String TAG = "UserManager";

    /**
     * Sent by doWhenLogin only after the messaging login reports success, as a bare intent with no
     * extras.
     */
    public static final String ACTION_USER_LOGINRESULT = "com.ez1719.app.LOGIN_RESULT";
    /**
     * Sent for a failed or timed-out login, and for every messaging logout or conflict that
     * doWhenLogout handles, so receivers can get it more than once for one session.
     */
    public static final String ACTION_USER_lOGOUTRESULT = "com.ez1719.app.LOGOUT_RESULT";
    /**
     * Sent only from doWhenLogout for code 1054, before the forced logout clears local state.
     */
    private static final String ACTION_DIALOG = "com.e1719.app.view.SHOW_LOGOUT_DIALOG";

    /**
     * Default login lifetime that the overloads without expired_time pass on: 24 * 60 * 60 =
     * 86400, the number of seconds in a day.
     */
    private static final int EXPIRED_TIME = 24 * 60 * 60;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static UserManager mUserManager = null;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static UserManager getInstance() {
        if (mUserManager == null) {
            mUserManager = new UserManager();
        }
        return mUserManager;
    }

    /**
     * Login state, null until the first login or logout call assigns it. It is written by login,
     * logout, doWhenLogout, the messaging listener and TimeoutHandler, and read back through
     * getUsrStatus.
     */
    private UserStatus usrStatus;

    /**
     * Substituted whenever a caller passes an empty requestTag, so all such requests reach
     * CloudAPI under this one tag.
     */
    private String defaultRequestTag = "UserWebServiceImpl";

    /**
     * Every request method sets this back to false, and TimeoutHandler reports a timeout only
     * while it is false.
     */
    private boolean isCancel = false;

    /**
     * The application context is taken once when the singleton is built and is used for every
     * broadcast sent here.
     */
    private Context mContext = AppContext.getInstance().getApplication();

    /**
     * Returns null if neither login nor logout has run yet in this process.
     */
    public UserStatus getUsrStatus() {
        return usrStatus;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private UserManager() {
    }

    /**
     * Reads the last stored user row and overwrites its user_token with the value held by
     * TokenUtils. A missing row, or a user_id of 0 or below, counts as nobody signed in and yields
     * null. A fresh lookup runs on every call; nothing is cached on the manager.
     */
    public User getCurrentUserInfo() {
        User user = DBUser.getLastLoginUser();
        if (user != null && user.user_id > 0) {
            user.user_token = TokenUtils.getUserToken();
        } else {
            user = null;
        }
        return user;
    }

    /**
     * Same result as getCurrentUserInfo, including the database read and token copy on each call.
     */
    public User getCurrentUser() {
        return getCurrentUserInfo();
    }

    /**
     * The signed-in user's id, or -1 when nobody is signed in.
     */
    public int getUserId() {
        // Goes back to the stored user row on every call, so any change made by login or logout
        // shows up at once.
        User user = getCurrentUserInfo();
        return user != null ? user.user_id : -1;
    }

    /**
     * Uses the 86400 default lifetime and sends no app-user credentials.
     */
    @Override
    public int login(String username, String password, String requestTag, OnCallback<User> callback) {
        return login(username, password, EXPIRED_TIME, requestTag, callback);
    }

    /**
     * Delegates with null app-user id and password, which the full overload leaves out of the
     * body.
     */
    @Override
    public int login(String username, String password, int expired_time, String requestTag,
                     OnCallback<User> callback) {
        return login(username, password, expired_time, null, null, requestTag, callback);
    }

    /**
     * Sends app-user credentials but keeps the 86400 default lifetime.
     */
    @Override
    public int login(String username, String password, String appUserid, String appUserpassword,
                     String requestTag, OnCallback<User> callback) {
        return login(username, password, EXPIRED_TIME, appUserid, appUserpassword, requestTag, callback);
    }

    /**
     * The full HTTP login, request code 4. On success it stores the token, inserts the user with
     * the given plain password, and hands off to doXmppLogin. The caller's callback then fires
     * from the messaging stage with 200 or 1202, not from this reply. On a cloud error, an empty
     * reply or a 30-second timeout, the caller gets the error code or 1004, status stays Logout,
     * and the logout broadcast goes out.
     */
    @Override
    public int login(String username, final String password, final int expired_time, final String appUserid,
                     final String appUserpassword, String requestTag, final OnCallback<User> callback) {
        // isCancel is cleared so this login's timer can still report. Status drops to Logout until
        // a messaging login event sets Login.
        isCancel = false;
        usrStatus = UserStatus.Logout;

        // Keeps requests with an empty tag grouped under the shared default tag for CloudAPI.
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }

        // Each login gets its own handler, so removing its message cancels only this attempt's
        // timer, not one from another request.
        final TimeoutHandler handler = new TimeoutHandler();
        UserR data = new UserR();
        data.setUsername(username);
        data.setPassword(password);
        data.setExpired_time(expired_time);
        // App-user fields go into the body only when non-empty, so the plain overloads send
        // username, password and expiry alone.
        if (!StringUtils.isEmpty(appUserid)) {
            data.setApp_user_id(appUserid);
        }
        if (!StringUtils.isEmpty(appUserpassword)) {
            data.setApp_password(appUserpassword);
        }
        // The empty User is the template CloudAPI parses the reply into; the result is then
        // handled by the anonymous callback below.
        CloudAPI.request(requestTag, 4, data, new User(), new OnResultCallback<User>() {
            @Override
            public void onSuccess(User data) {
                // Once the 30-second timer has fired, the caller has already been told 1004 and
                // the status reset. A late reply is therefore dropped instead of starting a
                // messaging login nobody is waiting for.
                if (handler.timedOut) {
                    return;
                }
                // Stops the HTTP-login timer (message 102) so it cannot report a second,
                // contradictory result.
                handler.removeMessages(TimeoutHandler.TIMEOUT_FOR_HTTPlOGIN);
                LogUtils.d(TAG, "httplogin success:" + data);

                if (data != null) {
                    // The token is saved before anything else uses it. The plain password is put
                    // back on the user because the server reply is stored as is, and doXmppLogin
                    // signs in with user.password.
                    TokenUtils.setUserToken(data.user_token);
                    data.password = password;
                    DBUser.insertUser(data);
                    doXmppLogin(callback, data);
                } else {
                    // A success with no body is routed through onError with the exception's
                    // status. That way the caller, usrStatus and the logout broadcast follow the
                    // same failure path as a real cloud error.
                    CloudUnpackagingException error = new CloudUnpackagingException("login reply without a user");
                    onError(error.getStatus(), error);
                }
            }

            @Override
            public void onError(int errorcode, Exception e) {
                // Failure path shared by cloud errors and empty replies.
                LogUtils.e(TAG, "httplogin failed :httperror " + errorcode);
                usrStatus = UserStatus.Logout;
                // Removes the timer first so the 1004 timeout cannot fire after the caller has
                // already received errorcode.
                handler.removeMessages(TimeoutHandler.TIMEOUT_FOR_HTTPlOGIN);
                if (callback != null) {
                    callback.onResultCallback(errorcode, null);
                }

                // Passing false sends the logout broadcast, not the login one.
                doWhenLogin(false, null);
            }
        });
        // The handler keeps the callback so a timeout can report to it. With a null callback,
        // handleMessage does nothing at all, so the status is not reset on timeout.
        handler.init(requestTag, callback);
        // 1000 * 30 = 30000 ms. If no reply removes message 102 by then, the handler reports 1004
        // and sends the logout broadcast.
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_FOR_HTTPlOGIN,
                1000 * 30);
        // The return value is the request code, not a result; the outcome arrives only through the
        // callback.
        return 4;
    }

    /**
     * The flag alone picks the broadcast: true sends the login result, false sends the logout
     * result.
     */
    private void doWhenLogin(boolean success, final User user) {
        LogUtils.d(TAG, "login " + usrStatus);
        if (success) {
            Intent intent = new Intent(ACTION_USER_LOGINRESULT);
            mContext.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(ACTION_USER_lOGOUTRESULT);
            mContext.sendBroadcast(intent);
        }

    }

    /**
     * Handles a messaging logout code. 1054, also used for a connection conflict, marks the user
     * as kicked, asks the UI for the dialog and runs a full logout. 1052, 1053 and 1056 only set
     * LoginXMPPFailed. Every code, including ones not listed, ends with the logout broadcast. For
     * example, a logout event with code "1054" is parsed to 1054 and takes the kicked path.
     */
    private void doWhenLogout(int code, final User user) {
        if (code == 1054) {
            UserUtils.flagBelogout = true;
            // 提示被踢下线
            Intent intent = new Intent(ACTION_DIALOG);
            mContext.sendBroadcast(intent);
            // With a null tag the default tag is used, and with no callback the cloud reply is
            // only logged. The local clean-up in logout runs at once either way.
            logout(null, code, null); // 删除数据并退出登录
        } else if (code == 1053 || code == 1056 || code == 1052) {
            // Status changes only; stored user and token stay, so loginForXmpp can retry with the
            // same user.
            usrStatus = UserStatus.LoginXMPPFailed;
        }

        Intent intent = new Intent(ACTION_USER_lOGOUTRESULT);
        mContext.sendBroadcast(intent);
        LogUtils.d(TAG, "xmpp logout status " + code);
    }

    /**
     * Second login stage, also entered directly through loginForXmpp. It swaps in a fresh
     * cloud-state listener bound to this user and callback, arms a 30-second timer, and starts the
     * messaging login with the user id as the account name. The user's password must be set, since
     * it is the messaging password.
     */
    private void doXmppLogin(final OnCallback<User> callback, final User user) {
        isCancel = false;
        // Shared with TimeoutHandler. Resetting it lets this attempt report exactly once, whether
        // the login event or the timeout comes first.
        hasCallbacked = false;
        final TimeoutHandler handler = new TimeoutHandler();
        LogUtils.d(TAG, "new handler" + handler.hashCode());
        LogUtils.d(TAG, "doXmppLogin...USER:" + user.user_id);
        IXmppClient client = XMPPClient.getXMPPClient();
        // Removes the listener from the previous attempt so a stale user and callback no longer
        // receive events; only the newest listener stays registered.
        client.removeCloudStateListener(icsl);

        this.icsl = new IXmppClient.ICloudStateListener() {
            @Override
            public void onCloudStatListener(XStatEvent result) {
                LogUtils.d(TAG, result.event_type + " " + result.tag);
                // Only login, logout and conflict disconnections are acted on. Other event types,
                // and disconnections with any other status, are ignored.
                switch (result.event_type) {
                    case XEvent.TYPE_LOGIN:
                        // A login event counts as success only when its tag is exactly 1; any
                        // other value goes down the failure branch.
                        onLogin(result.tag == 1);
                        break;
                    case XEvent.TYPE_LOGINOUT:
                        // The code arrives as a string. A non-numeric value throws
                        // NumberFormatException inside the listener before doWhenLogout runs.
                        onLogout(Integer.parseInt(result.code));
                        break;
                    case XEvent.TYPE_DISCONNECTION:
                        // A conflict disconnection is treated as being kicked, the same as logout
                        // code 1054.
                        if (result.status == XStatEvent.STATUS_CONNECTION_CONFLICT) {
                            onConflict();
                        }
                        break;
                    default:
                        break;
                }
            }

            public void onLogout(int code) {
                LogUtils.d(TAG, "xmpplogout:" + code);
                // Stops this attempt's timer so a 1202 timeout does not follow a logout event.
                handler.removeMessages(TimeoutHandler.TIMEOUT_FOR_XMPPlOGIN);
                LogUtils.d(TAG, "onlogout handler:" + handler.hashCode());
                doWhenLogout(code, user);
            }

            // Completes the messaging stage. On success it reports 200 with the user, links the
            // new uid to the device proxy and IPC core, creates an app user, and sets Login. On
            // failure it sets LoginXMPPFailed and reports 1202. A broadcast follows in both cases.
            public void onLogin(boolean success) {
                LogUtils.e(TAG, "xmpplogin:" + success);
                handler.removeMessages(TimeoutHandler.TIMEOUT_FOR_XMPPlOGIN);
                LogUtils.d(TAG, "handler xmpplogin" + handler.hashCode());
                if (success) {
                    // hasCallbacked keeps the caller to a single answer, even when a timeout
                    // already reported or the client sends a second login event.
                    if (callback != null && !hasCallbacked) {
                        callback.onResultCallback(200, user);
                        hasCallbacked = true;
                    }

                    if (user != null) {
                        // The proxy takes the uid as a string, so 42 becomes "42".
                        CoapProxy.getInstance().updateUid("" + user.user_id);
                        // Starts the two-step background app-user creation and link for this user
                        // id, without a callback.
                        updateAppUser(user.user_id);
                        YooseeIPCCore.getInstance().onUserChanged(user);
                    }

                    // Login is set only after the callback and the updates above have run.
                    usrStatus = UserStatus.Login;
                } else {
                    usrStatus = UserStatus.LoginXMPPFailed;
                    if (callback != null && !hasCallbacked) {
                        // 1202 is the same code the messaging timeout reports, so callers see one
                        // code for both a failed and a timed-out messaging login.
                        callback.onResultCallback(1202, null);
                        hasCallbacked = true;
                    }
                }

                // Runs on every login event, even after the caller has been answered, so receivers
                // get a broadcast for each event.
                doWhenLogin(success, user);
            }

            public void onConflict() {
                LogUtils.e(TAG, "user onConflict");
                // Goes through the same 1054 path as a logout event: kicked flag, dialog broadcast
                // and full logout.
                doWhenLogout(1054, user);
            }
        };
        // The listener is registered before login starts, so even an immediate login event is
        // delivered to it.
        client.addCloudStateListener(icsl);

        // Passes a null tag; the callback is what the timer reports to, and with a null callback
        // this timer does nothing.
        handler.init(null, callback);
        // After 30000 ms without a login or logout event, message 101 sets LoginXMPPFailed and
        // reports 1202 once.
        handler.sendEmptyMessageDelayed(
                TimeoutHandler.TIMEOUT_FOR_XMPPlOGIN, 1000 * 30);
        // Called last, so the listener and timer are already in place when the first event
        // arrives.
        client.login(String.valueOf(user.user_id), user.password);
    }

    /**
     * Makes sure the login callback fires at most once per messaging attempt. doXmppLogin resets
     * it, and the listener and TimeoutHandler both check and set it.
     */
    private boolean hasCallbacked = false;
    /**
     * Kept so the next doXmppLogin can remove this listener before registering a new one.
     */
    private IXmppClient.ICloudStateListener icsl = null;

    /**
     * Logout with code 0 and no app-user credentials.
     */
    @Override
    public int logout(String requestTag, OnCallback<String> callback) {
        return logout(requestTag, 0, callback);
    }

    /**
     * Passes no app-user credentials, so the body carries only the token.
     */
    @Override
    public int logout(String requestTag, final int code, final OnCallback<String> callback) {
        return logout(null, null, requestTag, code, callback);
    }

    /**
     * Sends the cloud logout (request code 5) with the current token, then clears local state
     * without waiting for the reply. Stored users are deleted, status is set to Logout, token and
     * password are emptied, the messaging client is signed out, and a new app user is linked to
     * user id 0. No timer is armed here, so the callback comes only from the cloud reply.
     */
    @Override
    public int logout(String appUserid, String appUserpassword, String requestTag, final int code, final OnCallback<String> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        JsonObject jsonObject = new JsonObject();
        // The token is read into the body here, before it is cleared further down; after that step
        // it could no longer be sent.
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());
        if (!StringUtils.isEmpty(appUserid)) {
            jsonObject.addProperty("app_user_id", appUserid);
        }
        if (!StringUtils.isEmpty(appUserpassword)) {
            jsonObject.addProperty("app_password", appUserpassword);
        }

        // A null template means the reply is not parsed into a bean. Success reports 200 with null
        // data; errors pass the cloud code through.
        CloudAPI.request(requestTag, 5, jsonObject, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "logout success:" + data);
                        if (callback != null) {
                            callback.onResultCallback(200, null);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "logout failed:" + errorcode);
                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });

        // This clean-up runs right after the request is queued, whether or not the cloud logout
        // later succeeds.
        DBUser.deleteAllUser();
        usrStatus = UserStatus.Logout;

        TokenUtils.setUserToken("");
        TokenUtils.setUserpwd("");
        XMPPClient.getXMPPClient().logout();
        // Links a newly made app user to user id "0", the string form of 0, through the same
        // two-step chain used after login.
        updateAppUser(0);
        // Returns the request code, not a result.
        return 5;
    }

    /**
     * Asks the cloud (request code 7) for a registration code for username. The captcha_token in
     * the reply is saved in TokenUtils, where register, verifyRegisterCaptcha, completeUserInfo
     * and the other captcha-based calls read it. This call must therefore succeed before those
     * run.
     */
    @Override
    public int getRegisterCaptcha(String username, String registerType,
                                  String requestTag, final OnCallback<String> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("register_type", registerType);
        // This debug line goes out under defaultRequestTag rather than TAG.
        LogUtils.d(defaultRequestTag, "getRegisterCaptcha:"
                + jsonObject.toString());

        CloudAPI.request(requestTag, 7,
                jsonObject, new ECaptcha(), new OnResultCallback<ECaptcha>() {

                    @Override
                    public void onSuccess(ECaptcha data) {
                        // Stops the 30-second timer so the caller is not also told 1004.
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        String captcha = null;
                        if (data != null) {
                            captcha = data.captcha_token;
                        }

                        // An empty reply calls setCaptchaToken with null and still reports 200.
                        TokenUtils.setCaptchaToken(captcha);
                        if (callback != null) {
                            callback.onResultCallback(200, captcha);
                        }
                        LogUtils.d(TAG, "getRegisterCaptcha success:" + data);
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        LogUtils.e(TAG, "getRegisterCaptcha failed:" + errorcode);

                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        // The callback is kept for the timeout: 30000 ms without a reply gives the caller 1004.
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 7;
    }

    /**
     * Registers an account (request code 8) with the entered captcha and the captcha token saved
     * by getRegisterCaptcha. The reply is converted to a User, and its token is stored. Unlike
     * login, no user row is inserted and no messaging login starts, so usrStatus is unchanged.
     */
    @Override
    public int register(String username, String userpwd, String registerType,
                        String captcha, String requestTag,
                        final OnCallback<User> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("password", userpwd);
        jsonObject.addProperty("register_type", registerType);
        jsonObject.addProperty("captcha", captcha);
        // The token comes from the last captcha request, not from an argument. Calling this
        // without that earlier request sends whatever TokenUtils holds.
        jsonObject.addProperty("captcha_token", TokenUtils.getCaptchaToken());
        // The platform value is derived by LibConstants from the application context.
        jsonObject.addProperty(
                "platform",
                LibConstants.getPlatform(AppContext.getInstance()
                        .getApplication()));

        CloudAPI.request(requestTag, 8, jsonObject, new ERegister(),
                new OnResultCallback<ERegister>() {
                    @Override
                    public void onSuccess(ERegister data) {
                        LogUtils.d(TAG, "register success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);

                        // The conversion may yield null. In that case the stored token is left
                        // untouched and the caller still gets 200 with null.
                        User userinfo = UserUtils.eRegister2User(data);
                        if (userinfo != null) {
                            TokenUtils.setUserToken(userinfo.user_token);
                        }

                        if (callback != null) {
                            callback.onResultCallback(200, userinfo);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "register failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 8;
    }

    /**
     * Changes the password (request code 9) using the current token. Success reports true, while
     * an error reports null, not false. Stored users and tokens are left unchanged here.
     */
    @Override
    public int modifyPassword(String srcPwd, String desPwd, String requestTag,
                              final OnCallback<Boolean> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("password", srcPwd);
        jsonObject.addProperty("new_password", desPwd);
        // The signed-in token is read at call time; after logout it has been set to an empty
        // string.
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());

        CloudAPI.request(requestTag, 9, jsonObject, null,
                new OnResultCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "modifyPassword success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(200, true);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        LogUtils.e(TAG, "modifyPassword failed:" + errorcode);

                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);

        return 9;
    }

    /**
     * Requests a password-reset code (cloud request 18) for the username. The captcha token from
     * the reply is saved for resetpwd to send next. A reply with no body still reports 200 with
     * null and leaves the saved token as it was. The method returns 10.
     */
    @Override
    public int resetpwdCaptcha(String username, String userType,
                               String requestTag, final OnCallback<String> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("type", userType);

        CloudAPI.request(requestTag, 18,
                jsonObject, new ECaptcha(), new OnResultCallback<ECaptcha>() {
                    @Override
                    public void onSuccess(ECaptcha data) {
                        LogUtils.d(TAG, "resetpwdCaptcha success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);

                        // Only a non-empty reply updates the saved captcha token; the empty case
                        // reports 200 with null.
                        if (data != null) {
                            TokenUtils.setCaptchaToken(data.captcha_token);
                            if (callback != null) {
                                callback.onResultCallback(200, data.captcha_token);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResultCallback(200, null);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "resetpwdCaptcha failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);

                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);

        return 10;

    }

    /**
     * Resets the password (request code 10) with the code from resetpwdCaptcha and the captcha
     * token it saved. A returned user's token replaces the stored one, but no user row or
     * messaging login follows. The reply, or null, goes to the caller with 200.
     */
    @Override
    public int resetpwd(String account, String desPwd, String captcha,
                        String requestTag, final OnCallback<User> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", account);
        jsonObject.addProperty("new_password", desPwd);
        jsonObject.addProperty("captcha", captcha);
        // The token saved by the reset-code request, so resetpwdCaptcha must have succeeded first.
        jsonObject.addProperty("captcha_token", TokenUtils.getCaptchaToken());

        CloudAPI.request(requestTag, 10, jsonObject, new User(),
                new OnResultCallback<User>() {
                    @Override
                    public void onSuccess(User data) {
                        LogUtils.d(TAG, "resetpwd success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (data != null) {
                            // A missing reply leaves the previous token in place.
                            TokenUtils.setUserToken(data.user_token);
                        }
                        if (callback != null) {
                            callback.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "resetpwd failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);

                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 10;
    }

    /**
     * Renames the account (request code 11), sending the new value as name along with the current
     * token. Success reports true and an error reports null; the stored user row is not updated
     * here.
     */
    @Override
    public int modifyAccount(String account, String requestTag,
                             final OnCallback<Boolean> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", account);
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());

        CloudAPI.request(requestTag, 11, jsonObject, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "modifyAccount success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(200, true);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "modifyAccount success:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 11;
    }

    /**
     * Updates the avatar (request code 12) with the given value and the current token. Success
     * reports true and an error reports null; local user data is not touched.
     */
    @Override
    public int modifyAvatar(String avatar, String requestTag,
                            final OnCallback<Boolean> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("avatar", avatar);
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());

        CloudAPI.request(requestTag, 12, jsonObject, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "modifyAvatar success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(200, true);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "modifyAvatar failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);

                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 12;
    }

    /**
     * Fetches the user's profile (request code 19) with the current token and passes the parsed
     * User straight to the caller. Neither the stored row nor the token is updated, unlike login
     * and resetpwd.
     */
    @Override
    public int getUserinfo(String requestTag, final OnCallback<User> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());

        CloudAPI.request(requestTag, 19, jsonObject, new User(),
                new OnResultCallback<User>() {
                    @Override
                    public void onSuccess(User data) {
                        LogUtils.d(TAG, "getUserinfo success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "getUserinfo failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);

                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 19;
    }

    /**
     * Sends only the current token (request code 13). The reply is converted to ContactInfo, and
     * its captcha_token is saved for validateVerCode and validateBindUser. An empty reply reports
     * 200 with null and leaves the saved captcha token unchanged.
     */
    @Override
    public int modifyUserContact(String requestTag,
                                 final OnCallback<ContactInfo> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());

        CloudAPI.request(requestTag, 13, jsonObject,
                new EContact(), new OnResultCallback<EContact>() {
                    @Override
                    public void onSuccess(EContact data) {
                        LogUtils.d(TAG, "modifyUserContact success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        ContactInfo contactinfo = null;

                        if (data != null) {
                            contactinfo = UserUtils.eContact2ContactInfo(data);
                            // Overwrites the saved captcha token, so a later code check uses this
                            // one rather than one from registration.
                            TokenUtils.setCaptchaToken(data.captcha_token);
                        }
                        if (callback != null) {
                            callback.onResultCallback(200, contactinfo);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "modifyUserContact failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);

        return 13;
    }

    /**
     * Checks a verification code (request code 14) together with the current user token and the
     * saved captcha token. The bind_token in the reply is what the caller receives; it matches the
     * bind_token field that addNewContact sends. An empty reply reports 200 with null.
     */
    @Override
    public int validateVerCode(String vercode, String type, String requestTag,
                               final OnCallback<String> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());
        jsonObject.addProperty("ver_code", vercode);
        jsonObject.addProperty("type", type);
        // The captcha token saved by the most recent captcha-producing call, for example
        // modifyUserContact.
        jsonObject.addProperty("captcha_token", TokenUtils.getCaptchaToken());

        CloudAPI.request(requestTag, 14, jsonObject,
                new EValidateVerCode(), new OnResultCallback<EValidateVerCode>() {
                    @Override
                    public void onSuccess(EValidateVerCode data) {
                        LogUtils.d(TAG, "validateVerCode success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if(data !=null) {
                            if (callback != null) {
                                callback.onResultCallback(200, data.bind_token);
                            }
                        } else if (callback != null) {
                            callback.onResultCallback(200, null);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "validateVerCode failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);

                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 14;
    }

    /**
     * Sends bindToken, the new contact information and its type (request code 17). The reply's
     * captcha token is saved for validateBindUser, and the ContactInfo goes to the caller. An
     * empty reply reports 200 with null and keeps the earlier captcha token.
     */
    @Override
    public int addNewContact(String bindToken, String information,
                             String modifyType, String requestTag,
                             final OnCallback<ContactInfo> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }

        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());
        jsonObject.addProperty("bind_token", bindToken);
        jsonObject.addProperty("information", information);
        jsonObject.addProperty("modify_type", modifyType);

        CloudAPI.request(requestTag, 17, jsonObject,
                new EContact(), new OnResultCallback<EContact>() {
                    @Override
                    public void onSuccess(EContact data) {
                        LogUtils.d(TAG, "addNewContact success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        ContactInfo contactinfo = null;
                        if (data != null) {
                            contactinfo = UserUtils.eContact2ContactInfo(data);
                            // Replaces the saved captcha token, so validateBindUser afterwards
                            // sends this value.
                            TokenUtils.setCaptchaToken(data.captcha_token);
                        }
                        if (callback != null) {
                            callback.onResultCallback(200, contactinfo);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "addNewContact failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 17;
    }

    /**
     * Confirms a contact change (request code 15) with the verification code, the information, the
     * current user token and the captcha token saved by the last call that stored one, such as
     * addNewContact. Success reports true and an error reports null.
     */
    @Override
    public int validateBindUser(String modifyType, String verCode,
                                String information, String requestTag, final OnCallback<Boolean> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("modify_type", modifyType);
        jsonObject.addProperty("captcha_token", TokenUtils.getCaptchaToken());
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());
        jsonObject.addProperty("ver_code", verCode);
        jsonObject.addProperty("information", information);

        CloudAPI.request(requestTag, 15, jsonObject, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "validateBindUser success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(200, true);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "validateBindUser failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 15;
    }

    /**
     * Same as the full overload without an openid, which is then left out of the body.
     */
    @Override
    public int thirdLogin(String token, String thirdType, String requestTag,
                          OnCallback<User> callback) {
        return thirdLogin(token, thirdType, null, requestTag, callback);
    }

    /**
     * Third-party login (request code 6). On success only the token is stored: no user row is
     * inserted, no messaging login starts, and usrStatus is left alone. The User from the reply is
     * passed to the caller with 200, and loginForXmpp runs the messaging stage separately.
     */
    @Override
    public int thirdLogin(String token, String thirdType, String openid,
                          String requestTag, final OnCallback<User> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("third_type", thirdType);
        jsonObject.addProperty("platform", LibConstants.getPlatform(AppContext.getInstance().getApplication()));
        // openid is added only when non-empty, so the four-argument overload's body has just
        // token, type and platform.
        if (!StringUtils.isEmpty(openid)) {
            jsonObject.addProperty("openid", openid);
        }

        CloudAPI.request(requestTag, 6, jsonObject, new User(),
                new OnResultCallback<User>() {
                    @Override
                    public void onSuccess(User data) {
                        LogUtils.d(TAG, "thirdLogin success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (data != null) {
                            TokenUtils.setUserToken(data.user_token);
                        }
                        if (callback != null) {
                            callback.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "thirdLogin failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 6;
    }

    /**
     * Completes an account (request code 16) by sending username, password, type and captcha, plus
     * the saved captcha token and current user token. Success reports true and an error reports
     * null.
     */
    @Override
    public int completeUserInfo(String username, String userpwd, String type,
                                String captcha, String requestTag, final OnCallback<Boolean> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("password", userpwd);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("captcha", captcha);
        jsonObject.addProperty("captcha_token", TokenUtils.getCaptchaToken());
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());

        CloudAPI.request(requestTag, 16, jsonObject, null,
                new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "completeUserInfo success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(200, true);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "completeUserInfo failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 16;
    }

    /**
     * Passes the tag to CloudAPI only. Any armed timeout message stays in place and isCancel is
     * not set, so the timers can still report 1004 after 30 seconds.
     */
    @Override
    public int cancelUserRequest(Object requestTag) {
        CloudAPI.cancelRequests(requestTag);
        return 0;
    }

    /**
     * Runs only the messaging stage for a user that already has a token. user.password must hold
     * the messaging password, and the callback receives 200 or 1202 from the listener or the
     * timer.
     */
    @Override
    public int loginForXmpp(User user, OnCallback<User> callback) {
        doXmppLogin(callback, user);
        return 0;
    }

    /**
     * Sets the emergency contact name and phone (request code 35) with the current token. The
     * reply template is null; success reports true and an error reports null.
     */
    @Override
    public int modifyUrgentPhone(String urgentcontact,
                                 String urgentcontactphone, String requestTag,
                                 final OnCallback<Boolean> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("urgency_contact", urgentcontact);
        jsonObject.addProperty("urgency_contact_phone", urgentcontactphone);
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());

        CloudAPI.request(requestTag, 35, jsonObject, null,
                new OnResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        LogUtils.d(TAG, "modifyUrgentPhone success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(200, true);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "modifyUrgentPhone failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 35;
    }

    /**
     * Fetches certificate info (request code 36) with the current token, parsed into UserCertInfo
     * and passed through unchanged.
     */
    @Override
    public int getUserCertInfo(String requestTag,
                               final OnCallback<UserCertInfo> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());
        CloudAPI.request(requestTag, 36, jsonObject, new UserCertInfo(),
                new OnResultCallback<UserCertInfo>() {
                    @Override
                    public void onSuccess(UserCertInfo data) {
                        LogUtils.d(TAG, "getUserCertInfo success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "getUserCertInfo failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);

                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 36;
    }

    /**
     * Sends the given bean as the whole body (request code 37), with no token added by this
     * method. Unlike the other modify calls, an error reports false rather than null.
     */
    @Override
    public int modifyUserCertInfo(String requestTag, UserCertInfo usercertinfo,
                                  final OnCallback<Boolean> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        // The bean itself is the body, so any token it needs must already be set on it by the
        // caller.
        CloudAPI.request(requestTag, 37, usercertinfo, null,
                new OnResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        LogUtils.d(TAG, "modifyUserCertInfo success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(200, true);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "modifyUserCertInfo failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);

                        if (callback != null) {
                            callback.onResultCallback(errorcode, false);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 37;
    }

    @Override
    public int getStewardList(String requestTag,
                              final OnCallback<List<StewardInfo>> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_token", TokenUtils.getUserToken());
        // Uses requestData instead of request (request code 38). The reply is a StewardP wrapper
        // whose result list is unwrapped below.
        CloudAPI.requestData(requestTag, 38, jsonObject,
                new StewardP(), new OnResultCallback<StewardP>() {
                    @Override
                    public void onSuccess(StewardP data) {
                        LogUtils.d(TAG, "getStewardList success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            if (data != null) {
                                // The list comes straight from the wrapper; a wrapper with no list
                                // still reports 200 with null.
                                callback.onResultCallback(200, data.result);
                            } else {
                                callback.onResultCallback(200, null);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "getStewardList failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 38;
    }

    /**
     * Creates an app user (request code 33) from device details: platform, enterprise label, app
     * version and language, IMEI, model, MAC and IP. On success the returned id and password are
     * stored in TokenUtils, where updateAppUser reads the id back.
     */
    @Override
    public int makeAppUser(String requestTag, final OnCallback<EAppUser> callback) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        // The platform is sent as the literal "android" here, while register and thirdLogin use
        // LibConstants.getPlatform.
        jsonObject.addProperty("platform", "android");
        jsonObject.addProperty("enterprise_label", LibConstants.getEnterpriseID(AppContext.getInstance().getApplication()));
        jsonObject.addProperty("app_version", AppUtils.getApkVersion(AppContext.getInstance().getApplication()));
        jsonObject.addProperty("app_lang", AppUtils.getAppLang(AppContext.getInstance().getApplication()));
        jsonObject.addProperty("imei", PhoneUtil.getIMEI(AppContext.getInstance().getApplication()));
        jsonObject.addProperty("model", PhoneUtil.getMode());
        jsonObject.addProperty("mac", NetworkUtils.getMacAddress(AppContext.getInstance().getApplication()));
        jsonObject.addProperty("ip", NetworkUtils.getIp());

        CloudAPI.request(requestTag, 33, jsonObject,
                new EAppUser(), new OnResultCallback<EAppUser>() {
                    @Override
                    public void onSuccess(EAppUser data) {
                        LogUtils.d(TAG, "makeAppUser success" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);

                        if (data != null) {
                            // Both values are stored before the callback runs, so
                            // updateAppUser(int)'s follow-up call already finds the new id in
                            // TokenUtils.
                            TokenUtils.setAppUserId(data.id);
                            TokenUtils.setAppUserPwd(data.password);
                        }

                        if (callback != null) {
                            callback.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "makeAppUser failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);

                        if (callback != null) {
                            callback.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, callback);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 33;
    }

    /**
     * Checks a registration code (request code 54) against the username and type, sending the
     * captcha token saved by getRegisterCaptcha. The raw reply string goes to the caller on
     * success.
     */
    @Override
    public int verifyRegisterCaptcha(String requestTag, String username,
                                     String register_type, String captcha, final OnCallback<String> cb) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("register_type", register_type);
        jsonObject.addProperty("captcha", captcha);
        jsonObject.addProperty("captcha_token", TokenUtils.getCaptchaToken());

        CloudAPI.request(requestTag, 54, jsonObject,
                null, new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "verifyRegisterCaptcha success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "verifyRegisterCaptcha failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, cb);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 54;

    }

    /**
     * Links the app user to an account (request code 58), also sending app version, language and
     * IP. The raw reply string is passed on with 200.
     */
    @Override
    public int updateAppUser(String requestTag, String id, String password,
                             String user_id, final OnCallback<String> cb) {
        isCancel = false;
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        final TimeoutHandler handler = new TimeoutHandler();
        JsonObject jsonObject = new JsonObject();
        // The id is read from TokenUtils, which makeAppUser's success fills just before
        // updateAppUser(int) calls this method.
        jsonObject.addProperty("id", TokenUtils.getAppUserId());
        jsonObject.addProperty("password", password);
        // user_id is a string; logout sends "0" here through updateAppUser(0).
        jsonObject.addProperty("user_id", user_id);
        jsonObject.addProperty("app_version", AppUtils.getApkVersion(AppContext.getInstance().getApplication()));
        jsonObject.addProperty("app_lang", AppUtils.getAppLang(AppContext.getInstance().getApplication()));
        jsonObject.addProperty("ip", NetworkUtils.getIp());

        CloudAPI.request(requestTag, 58, jsonObject,
                null, new OnResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "updateAppUser success:" + data);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (cb != null) {
                            cb.onResultCallback(200, data);
                        }
                    }

                    @Override
                    public void onError(int errorcode, Exception e) {
                        LogUtils.e(TAG, "updateAppUser failed:" + errorcode);
                        handler.removeMessages(TimeoutHandler.TIMEOUT_EVENT_NOMAL);
                        if (cb != null) {
                            cb.onResultCallback(errorcode, null);
                        }
                    }
                });
        handler.init(requestTag, cb);
        handler.sendEmptyMessageDelayed(TimeoutHandler.TIMEOUT_EVENT_NOMAL,
                1000 * 30);
        return 58;
    }

    /**
     * 获取用户拓展资料（提醒级别、短信接收）
     */
    public int request(String requestTag, EGetUserExtendsInfoReq req,
                       final ResultCallback<EUserExtendInfo> callback) {
        // Request code 0x0135, which is 309, parsed into EUserExtendInfo. There is no timeout
        // timer, so only the cloud reply calls back.
        return requestExtendInfo(requestTag, 0x0135, req, new EUserExtendInfo(), callback);
    }

    /**
     * 设置用户拓展资料，成功时回调 true
     */
    public int request(String requestTag, ESetUserExtendInfoReq req,
                       final ResultCallback<Boolean> callback) {
        // Request code 0x0136, which is 310, with a null template. The raw string reply is adapted
        // to a Boolean below.
        return requestExtendInfo(requestTag, 0x0136, req, null, new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String data) {
                if (callback != null) {
                    // Maps status to data: for example, 200 gives true, while an error such as 500
                    // gives null rather than false.
                    callback.onResultCallback(code, code == 200 ? true : null);
                }
            }
        });
    }

    /**
     * Shared sender for the two extended-info calls. It arms no timer and leaves isCancel
     * unchanged. proto is the parse template (null for a raw reply), and the request code is
     * returned as given.
     */
    private <T> int requestExtendInfo(String requestTag, final int code, Object req, T proto,
                                      final ResultCallback<T> callback) {
        if (StringUtils.isEmpty(requestTag)) {
            requestTag = defaultRequestTag;
        }
        CloudAPI.request(requestTag, code, req, proto, new OnResultCallback<T>() {
            @Override
            public void onSuccess(T data) {
                LogUtils.d(TAG, "extend info " + code + " success:" + data);
                if (callback != null) {
                    callback.onResultCallback(200, data);
                }
            }

            @Override
            public void onError(int errorcode, Exception e) {
                LogUtils.e(TAG, "extend info " + code + " failed:" + errorcode);
                if (callback != null) {
                    callback.onResultCallback(errorcode, null);
                }
            }
        });
        return code;
    }

    // 创建应用用户后，将其与当前登录用户关联
    private void updateAppUser(final int userId) {
        // The fixed tags keep these background requests apart from the default tag. The link step
        // runs only after a 200 with data, and it passes no callback, so its outcome is only
        // logged.
        makeAppUser("makeAppUser", new OnCallback<EAppUser>() {
            @Override
            public void onResultCallback(int status, EAppUser data) {
                // A failed or empty makeAppUser reply stops the chain, leaving the app user
                // unlinked.
                if (200 == status && data != null) {
                    updateAppUser("updateAppUser", data.id, data.password, "" + userId, null);
                }
            }
        });
    }

    /**
     * Per-request timer that runs on the main looper. A request posts one message 30 seconds
     * ahead, and the cloud reply removes it. If the message fires first, handleMessage reports
     * once, clears callback and sets timedOut, so the instance never reports again.
     */
    private class TimeoutHandler extends Handler {
        /**
         * Generic timeout: the caller gets 1004 and no status changes.
         */
        public static final int TIMEOUT_EVENT_NOMAL = 100;
        /**
         * Messaging-login timeout: sets LoginXMPPFailed, sends the logout broadcast, and reports
         * 1202 unless hasCallbacked is already set.
         */
        public static final int TIMEOUT_FOR_XMPPlOGIN = 101;
        /**
         * HTTP-login timeout: sets Logout, sends the logout broadcast and reports 1004.
         */
        public static final int TIMEOUT_FOR_HTTPlOGIN = 102;

        /**
         * A raw OnCallback, so the handler can serve requests of every result type; data on
         * timeout is always null.
         */
        private OnCallback callback;
        /**
         * Read by login's success handler so a reply that arrives after the timeout is dropped.
         */
        private boolean timedOut = false;

        public TimeoutHandler() {
            // Pinned to the main looper, so handleMessage runs on the main thread whatever thread
            // created the handler.
            super(Looper.getMainLooper());
        }

        /**
         * Must run before the message is posted, because handleMessage does nothing while callback
         * is null.
         */
        public void init(String requeatTag, final OnCallback callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // Does nothing when the request had a null callback or isCancel is true. Such a login
            // therefore never resets usrStatus, and timedOut stays false, so a late reply is still
            // processed.
            if (callback != null && !isCancel) {
                if (msg != null) {
                    if (TIMEOUT_FOR_XMPPlOGIN == msg.what) {
                        usrStatus = UserStatus.LoginXMPPFailed;
                        doWhenLogin(false, null);
                        // Shares the messaging listener's once-only flag. If the login event
                        // already answered, the timeout only changes status and broadcasts.
                        if (!hasCallbacked) {
                            callback.onResultCallback(1202, null);
                            hasCallbacked = true;
                        }
                    } else {
                        // The HTTP-login message first resets status and broadcasts, then shares
                        // the 1004 report with the generic message 100.
                        if (TIMEOUT_FOR_HTTPlOGIN == msg.what) {
                            usrStatus = UserStatus.Logout;
                            doWhenLogin(false, null);
                        }
                        callback.onResultCallback(1004, null);
                    }
                }
                // Clearing callback makes any repeat message a no-op, and timedOut tells login's
                // success handler to ignore a reply that comes in later.
                callback = null;
                timedOut = true;
                LogUtils.d(TAG, "user opreate time out " + msg.what + "handler:" + hashCode());
            }
        }
    }
}
