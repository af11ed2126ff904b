/*
 * Keeps one process-wide client for a protobuf messaging server: it logs in, holds the resulting
 * SSL session, sends requests whose replies are matched back by session id, and forwards server
 * events to a single listener. `login` and `reLogin` run on the executor and call `doLogin`, which
 * resets state, starts a `LoginTask` thread and arms a 30 s login-timeout message on `timer`. The
 * task reports back through `LoginCallback`, which stores the session, starts the heartbeat,
 * answers the caller and then pages through offline messages with `offlineCallback`. Lost
 * connections come in through `closeConnection`, `scheduleRelogin` and `reconnectIfNeeded`, and
 * all of them end in `reLogin`. `statusLock` guards the login status and login thread, and
 * `sessionLock` guards session use.
 */
package com.cydalin.spotmau.communication.gpb;

import android.os.Handler;
import android.os.Looper;

import com.cydalin.common.log.Logger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.gpb.jni.PbLogout;
import com.cydalin.core.gpb.jni.PbOfflineMessageReply;
import com.cydalin.core.gpb.jni.PbOfflineMessageReq;
import com.cydalin.core.gpb.jni.PbServLoginReply;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient.Callback;
import com.cydalin.spotmau.communication.gpb.bean.AppInfo;
import com.cydalin.spotmau.communication.gpb.bean.DeliverMessage;
import com.cydalin.spotmau.communication.gpb.bean.DeviceStatusEvent;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.bean.LoginInfo;
import com.cydalin.spotmau.communication.gpb.bean.LoginStatus;
import com.cydalin.spotmau.communication.gpb.bean.PushNotifyMessage;
import com.cydalin.spotmau.communication.gpb.bean.StatusEvent;
import com.cydalin.spotmau.communication.gpb.bean.UserInfo;
import com.cydalin.spotmau.communication.gpb.net.core.ClientSession;
import com.cydalin.spotmau.communication.gpb.net.config.ChannelOptions;
import com.cydalin.spotmau.communication.gpb.net.session.SslSession;
import com.cydalin.spotmau.communication.gpb.task.AlarmHeartScheduler;
import com.cydalin.spotmau.communication.gpb.task.LoginTask;
import com.cydalin.spotmau.communication.gpb.task.RequestState;
import com.cydalin.spotmau.communication.gpb.task.ResendHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GpbLib 管理类
 */
public class GpbLibManager {
    /**
     * Credentials passed to `login`; `updateUserInfo` writes the server-assigned ids into it, and
     * `clearSession` drops it.
     */
    private LoginInfo user;
    private AppInfo appInfo;

    /**
     * Only written through `setToken`; `doLogin` clears it before each attempt.
     */
    private byte[] token;

    /**
     * Assigned only in `LoginCallback.onLoginSuccess`; `closeSession` closes and nulls it, and
     * `reLogin` compares its id to detect an already replaced session.
     */
    private SslSession session;
    /**
     * Created once in `init` and handed to every `LoginTask`, so all login attempts share one
     * codec and IO handler.
     */
    private ClientSession nio;

    /**
     * Gate for automatic relogin: set true only after a successful login, and cleared by logout,
     * by status 1218, 1223 or 1213, and by a 505 login failure.
     */
    private AtomicBoolean userLoggedIn = new AtomicBoolean(false);
    /**
     * Written under `statusLock`, but `isLogined` reads it without the lock.
     */
    private LoginStatus loginStatus = LoginStatus.UnLogin;
    private final Object statusLock = new Object();
    private final Object sessionLock = new Object();
    private Thread loginThread;
    /**
     * Consecutive send failures seen by `reconnectIfNeeded`; a successful send resets it to 0.
     */
    private int errorCount;

    private GpbService.Listener callback;
    /**
     * Next offline-message page to request; it starts at 0 and is reset by `clearSession` or when
     * paging ends.
     */
    private AtomicInteger batchNumber = new AtomicInteger();
    /**
     * Backoff multiplier for `scheduleRelogin`, capped at 10 and reset to 0 after a successful
     * login.
     */
    private int reloginCount;
    private AtomicBoolean conflict = new AtomicBoolean(false);//是否被 踢掉线...
    private AtomicBoolean passwordError = new AtomicBoolean(false);
    /**
     * Tracks per-request timeouts keyed by session id, plus message 2, the login timeout.
     */
    private ResendHandler timer;
    private AtomicBoolean active = new AtomicBoolean(false);
    /**
     * `post` runs logins, relogins and logouts on these threads, so callers never block on them.
     */
    private ExecutorService executor = Executors.newCachedThreadPool(new GpbThreadFactory());
    /**
     * Holds delayed relogins; `resetConnection` and `reLogin` wipe every pending callback on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Names threads "gpb-thread-N" with N counting from 1, and forces each one to be non-daemon
     * with normal priority whatever the creating thread was; a stack size of 0 leaves the VM
     * default.
     */
    private static final class GpbThreadFactory implements ThreadFactory {
        final ThreadGroup group;
        final AtomicInteger threadNumber = new AtomicInteger(1);

        GpbThreadFactory() {
            SecurityManager securityManager = System.getSecurityManager();
            group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(group, runnable, "gpb-thread-" + threadNumber.getAndIncrement(), 0);
            // A new Thread copies the daemon flag and priority of the thread that creates it, so
            // both are reset explicitly.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

    /**
     * Drops the session reference without closing it; `logoutAsync` closes the session first
     * through `logout`. Resetting `batchNumber` makes the next login fetch offline messages from
     * page 0.
     */
    private void clearSession() {
        synchronized (sessionLock) {
            this.user = null;
            this.session = null;
            this.appInfo = null;
            setUserLoggedIn(false);
            batchNumber.set(0);
        }
    }

    /**
     * The holder class is loaded on the first `getInstance` call, so the singleton is built
     * lazily, and class initialisation makes that build happen once.
     */
    private static class InstanceHolder {
        private static final GpbLibManager INSTANCE = new GpbLibManager();
    }

    public static GpbLibManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs in the private constructor; `timer` receives this manager, so the singleton's fields
     * are being set up while it is handed out.
     */
    private void init() {
        nio = new ClientSession(new GpbCodec());
        nio.setHandler(new GpbIoHandler());
        timer = new ResendHandler(this);
    }

    private void onReloginSuccess() {
        Logger.d("gpb$GpbLibManager", "#reLogin# 登录成功");
        setLoginStatus(LoginStatus.Logined);
        postLoggedInEvent();
    }

    /**
     * Status 1220 matches none of the statuses that `onStatusEvent` acts on, so it only reaches
     * the listener.
     */
    private void postLoggedInEvent() {
        StatusEvent e = new StatusEvent();
        e.setType(StatusEvent.TYPE_LOGIN);
        e.setStatus(1220);
        onStatusEvent(e);
    }

    /**
     * Status 1223 makes `onStatusEvent` set `passwordError` and clear `userLoggedIn`, which blocks
     * every later `reLogin` until a new `doLogin`.
     */
    private void postPasswordErrorEvent() {
        Logger.d("gpb$GpbLibManager", "send error password event!!!");
        StatusEvent e = new StatusEvent();
        e.setType(StatusEvent.TYPE_LOGIN);
        e.setStatus(1223);
        onStatusEvent(e);
    }

    private void postDisconnectEvent() {
        StatusEvent e = new StatusEvent();
        e.setType(StatusEvent.TYPE_LOGIN);
        e.setStatus(2000);
        onStatusEvent(e);
    }

    /**
     * 与服务器断开连接处理
     */
    public void scheduleRelogin() {
        // Automatic relogin only happens for a user who completed a login and was not logged out,
        // kicked or refused.
        if (!userLoggedIn.get()) {
            return;
        }
        Logger.d("gpb$GpbLibManager", "start try login when no connect!!!");

        // The delay grows linearly: the count climbs from 1 to 10, giving 6000 ms, 12000 ms and so
        // on, up to 60000 ms. The third failure in a row, for example, waits 18000 ms. Passing -1
        // skips the session-id check in `reLogin`.
        if (this.reloginCount < 10) {
            this.reloginCount++;
        }
        Logger.e("gpb$GpbLibManager", "#relogin# try relogin Count:" + this.reloginCount);

        scheduleReloginAfter(-1, reloginCount * 6000);
    }

    private GpbLibManager() {
        init();
    }

    public boolean isLogined() {
        return LoginStatus.Logined == loginStatus;
    }

    public boolean isActive() {
        return active.get();
    }

    public boolean isUserLoggedIn() {
        return this.userLoggedIn.get();
    }

    public SslSession getSession() {
        return this.session;
    }

    public LoginInfo getUser() {
        return this.user;
    }

    public byte[] getToken() {
        return token;
    }

    /**
     * Order matters. `sendMsgResponse` only sends while the status is Logined, so `logout` must
     * run before `resetConnection` sets UnLogin. `logout` also reads `user`, which `clearSession`
     * nulls. Holding `statusLock` keeps `login` and `reLogin` from switching to Logining in the
     * middle.
     */
    public void logoutAsync() {
        post(new Runnable() {

            @Override
            public void run() {
                synchronized (statusLock) {
                    logout();
                    clearSession();
                    postDisconnectEvent();
                    resetConnection();
                    setLoginStatus(LoginStatus.UnLogin);
                }

            }
        });
    }

    /**
     * Builds the logout request with the message's own session id and the user id. If `user` is
     * null, the call throws and the exception is only logged. No callback is given, so no timeout
     * is registered; the session is closed right after queueing the send.
     */
    public void logout() {
        try {
            GpbMessage req = new GpbMessage("ezAppApp.LoginOut");
            PbLogout info = new PbLogout();
            info.session_id = req.getSessionId();
            info.user_id = user.getUserId();
            req.setGpbData(ProtobufCodec.encodeProtobuf(info));
            sendAsync(req);
            closeSession();
        } catch (Exception e) {
            Logger.e("gpb$GpbLibManager", "logout:" + e);
        }
    }

    /**
     * Notifies listeners first (status 1215), then relogs with the current session id. If there is
     * no session, or reading its id throws, it passes -1, which skips the stale-session check.
     */
    public void closeConnection() {
        postConnectionClosed();
        synchronized (sessionLock) {
            try {
                reLogin(session == null ? -1 : session.getSessionId());
            } catch (Exception e) {
                reLogin(-1);
            }
        }
    }

    public void postConnectionClosed() {
        Logger.d("gpb$GpbLibManager", "send connection close event!!!");
        StatusEvent e = new StatusEvent();
        e.setType(StatusEvent.TYPE_CONNECTION);
        e.setStatus(1215);
        onStatusEvent(e);
    }

    /**
     * 启动心跳
     */
    public void startHeartbeat() {
        // The heartbeat alarm fires every 60000 ms.
        AlarmHeartScheduler.getInstance().startAlarm(60000);
    }

    /**
     * 停止心跳
     */
    public void stopHeartbeat() {
        AlarmHeartScheduler.getInstance().stopAlarm();
    }

    /**
     * Besides stopping the heartbeat and the login thread, removing all main-handler callbacks
     * cancels any relogin scheduled by `scheduleReloginAfter`.
     */
    public void resetConnection() {
        mainHandler.removeCallbacksAndMessages(null);
        stopLoginThread();
        stopHeartbeat();
        setLoginStatus(LoginStatus.UnLogin);
    }

    /**
     * `LoginTask` is a Thread. Its result arrives through a `LoginCallback` that wraps the
     * caller's callback and updates this manager before forwarding.
     */
    private void startLoginThread(Callback<UserInfo> callback) {
        synchronized (statusLock) {
            Logger.d("gpb$GpbLibManager", "start login thread!!!");
            loginThread = new LoginTask(appInfo, user, NetworkUtils.getNetType(), nio, new LoginCallback(callback));
            loginThread.start();
        }
    }

    public void closeSession() {
        synchronized (sessionLock) {
            try {
                if (this.session != null) {
                    this.session.close();
                    this.session = null;
                }
            } catch (Exception e) {
                Logger.e("gpb$GpbLibManager", e.toString());
            }
        }
    }

    /**
     * Null arguments are dropped without calling back. The check-and-set of Logining inside
     * `statusLock` lets only one login proceed; a concurrent call gets code 1250. `userLoggedIn`
     * stays false until `onLoginSuccess`.
     */
    public void login(AppInfo appInfo, LoginInfo user, Callback<UserInfo> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (appInfo == null || user == null || callback == null) {
                    return;
                }
                synchronized (statusLock) {
                    if (LoginStatus.Logining == loginStatus) {
                        Logger.d("gpb$GpbLibManager", "#login# 已经登录中返回不处理 :" + Thread.currentThread().getName());
                        callback.onResult(null, 1250, "GPB is Logining !!!");
                        return;
                    }
                    loginStatus = LoginStatus.Logining;
                }

                GpbLibManager.this.appInfo = appInfo;
                GpbLibManager.this.user = user;
                setUserLoggedIn(false);
                doLogin(callback);
            }
        });
    }

    /**
     * Only the delay runs on the main looper; `reLogin` hands the actual work to the executor.
     */
    public void scheduleReloginAfter(final long sessionId, long st) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reLogin(sessionId);
            }
        }, st);
    }

    /**
     * With sessionId >= 0, a current session carrying a different id means a newer login already
     * replaced the failed session, so nothing is done; -1 forces the relogin.
     */
    void reLogin(long sessionId) {
        Logger.d("gpb$GpbLibManager", "#reLogin# start relogin...");
        synchronized (sessionLock) {
            try {
                if (sessionId >= 0) {
                    if (session != null && session.getSessionId() != sessionId) {
                        Logger.d("gpb$GpbLibManager", "already logged in , no need reconnecting. #" + sessionId);
                        return;
                    }
                }
            } catch (Exception e) {
                Logger.e("gpb$GpbLibManager", "relogin error:" + e.toString());
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Relogin is refused after a kick (conflict), a password error or a logout, or
                // before the first login has supplied `user` and `appInfo`.
                if (conflict.get() || nio == null || user == null
                        || appInfo == null || passwordError.get() || !userLoggedIn.get()) {
                    Logger.d("gpb$GpbLibManager", "#reLogin# 重新登陆异常!isConflict:" + conflict.get() +
                            ",nio:" + nio + ",user:" + user + ",appInfo:" + appInfo + ",isUserLogin:" + userLoggedIn.get());
                    return;
                }

                synchronized (statusLock) {
                    //如果正在登陆直接返回
                    if (LoginStatus.Logining == loginStatus) {
                        Logger.d("gpb$GpbLibManager", "#reLogin# 已经登录中返回不处理 :" + Thread.currentThread().getName());
                        return;
                    }
                    // Pending relogins, request timeouts and registered request callbacks from the
                    // old connection are cleared so none of them fires against the new login.
                    mainHandler.removeCallbacksAndMessages(null);
                    timer.cancelAll();
                    CtrlsCb.getInstance().clear();
                    // 200 reports success to listeners; any other code goes to `onLoginFailed`,
                    // which either stops on a password error or schedules another attempt.
                    doLogin(new Callback<UserInfo>() {
                        @Override
                        public void onResult(UserInfo data, int code, String message) {
                            if (code == 200) {
                                onReloginSuccess();
                            } else {
                                onLoginFailed(code);
                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * No callback means no timeout registration; a failed send only counts toward
     * `reconnectIfNeeded`.
     */
    public void sendAsync(GpbMessage message) {
        sendMsgResponse(message, null, null);
    }

    /**
     * Entries are keyed by the message's session id as a string, which is how `onResponse` finds
     * them. The timeout defaults to 30000 ms without options. Nothing is registered for
     * fire-and-forget sends.
     */
    private void registerCallback(GpbMessage message, ChannelOptions options, Callback<GpbMessage> callback) {
        if (callback == null || message == null) {
            return;
        }

        String sid = String.valueOf(message.getSessionId());
        timer.scheduleTimeout(sid, options == null ? 30000 : options.getTimeout());
        if (options != null) {
            CtrlsCb.getInstance().put(sid, callback, options, message);
        } else {
            CtrlsCb.getInstance().put(sid, callback);
        }
    }

    //标记是否用用户已经登陆
    public void setUserLoggedIn(boolean isLogin) {
        userLoggedIn.set(isLogin);
    }

    private void setLoginStatus(LoginStatus loginStatus) {
        synchronized (statusLock) {
            this.loginStatus = loginStatus;
        }
    }

    /**
     * The first 505 ends retrying: the password event sets `passwordError` and clears the user
     * flag, and the connection is reset. Any other code goes to backoff through `scheduleRelogin`,
     * which retries only while `userLoggedIn` is still set.
     */
    private void onLoginFailed(int code) {
        Logger.d("gpb$GpbLibManager", "#reLogin# 登录失败:status=" + code);
        if (code == 505 && !passwordError.get()) {
            postPasswordErrorEvent();
            setUserLoggedIn(false);
            resetConnection();
        } else {
            scheduleRelogin();
        }
    }

    /**
     * Clearing `conflict` and `passwordError` here is what lets an explicit login run again after
     * a kick or a password error. The old login timeout is removed before the new thread starts,
     * and a fresh one is armed for 30000 ms; only `LoginCallback` removes it.
     */
    private void doLogin(final Callback<UserInfo> callback) {
        setLoginStatus(LoginStatus.Logining);
        closeSession();
        stopHeartbeat();
        setActive(false);
        setToken((byte[]) null);
        conflict.set(false);
        passwordError.set(false);
        // 2: 登录超时消息
        timer.removeMessages(2);
        startLoginThread(callback);
        timer.sendEmptyMessageDelayed(2, 30000);
    }

    /**
     * Interrupting only signals the task; the reference is dropped at once, so a later
     * `startLoginThread` can begin a new one.
     */
    public void stopLoginThread() {
        synchronized (statusLock) {
            Logger.d("gpb$GpbLibManager", "close login thread!!!");
            if (loginThread != null) {
                loginThread.interrupt();
                loginThread = null;
            }

        }
    }

    private class LoginCallback implements LoginTask.LoginCallback {

        private Callback<UserInfo> callback;

        public LoginCallback(Callback<UserInfo> callback) {
            this.callback = callback;
        }

        @Override
        public void onLoginSuccess(SslSession session, GpbMessage sessionRequest, PbServLoginReply response) {
            try {
                // The login timeout is cancelled first so it cannot fire while the session is
                // being installed.
                timer.removeMessages(2);
                stopLoginThread();
                GpbLibManager.this.session = session;
                // The session's reader and writer threads carry everything after the login.
                session.attach();
                // The reply is parsed and the user updated before the flags are set, so a parse
                // failure leaves `userLoggedIn` false and the status UnLogin.
                UserInfo userInfo = parseLoginReply(response);
                updateUserInfo(userInfo);

                setUserLoggedIn(true);
                setLoginStatus(LoginStatus.Logined);
                startHeartbeat();
                if (callback != null) {
                    // The caller is told about success before the offline-message fetch starts. If
                    // anything above throws, the caller gets 1005 instead, the session is closed
                    // and the status is reset to UnLogin.
                    callback.onResult(userInfo, 200, null);
                }
                // Paging starts at the current `batchNumber`, which is 0 after a logout or a
                // finished earlier paging.
                requestOfflineMessages(user.getUserId(), batchNumber.get(), offlineCallback);
                // The next disconnect's backoff starts again at 6000 ms.
                reloginCount = 0;
            } catch (Exception e) {
                setLoginStatus(LoginStatus.UnLogin);
                stopHeartbeat();
                closeSession();
                if (callback != null) {
                    callback.onResult(null, 1005, null);
                }
            }
        }

        /**
         * Retries are not triggered here; for relogins, the wrapping callback in `reLogin` decides
         * through the outer `onLoginFailed`.
         */
        @Override
        public void onLoginFailed(int status, String message) {
            Logger.e("gpb$GpbLibManager", "login failure error code:" + status + ",msg" + message);
            timer.removeMessages(2);
            setLoginStatus(LoginStatus.UnLogin);
            stopHeartbeat();
            if (callback != null) {
                callback.onResult(null, status, message);
            }
        }
    }

    /**
     * If the JSON does not parse to an object, an empty `UserInfo` is used; `full_id` always comes
     * from the reply itself.
     */
    private UserInfo parseLoginReply(PbServLoginReply servLogin) {
        //	解析userInfo
        UserInfo userInfo = UserInfo.fromJson(servLogin.user_info_json);
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.full_id = servLogin.full_id;
        Logger.d("gpb$GpbLibManager", "userInfo:" + userInfo.toString());
        return userInfo;
    }

    /**
     * The server's numeric user id is stored as a string. A server-issued auto-login password is
     * adopted only when none is set, and then the plain password is cleared.
     */
    private void updateUserInfo(UserInfo userInfo) {

        String userId = String.valueOf(userInfo.user_id);
        this.user.setUserId(userId);
        this.user.setFullId(userInfo.full_id);

        // 没有自动登录密码时使用服务器返回的密码, 并清除明文密码
        if (this.user.getAutologPwd() == null) {
            this.user.setAutologPwd(userInfo.autolog_password);
            this.user.setPassWord(null);
        }
    }

    /**
     * Each push method does nothing without a listener and swallows listener exceptions, so a
     * failing listener cannot break the caller.
     */
    public void pushResult(PushNotifyMessage message) {
        if (callback == null) {
            return;
        }
        try {
            callback.onDeviceStatus(message);
        } catch (Exception e) {
            Logger.e("gpb$GpbLibManager", "推送返回异常:" + e);
        }
    }

    public void pushOfflineMessages(PbOfflineMessageReply offlineRespone) {
        if (callback == null) {
            return;
        }
        try {
            callback.onOfflineMessage(offlineRespone);
        } catch (Exception e) {
            Logger.e("gpb$GpbLibManager", "离线推送返回异常:" + e);
        }
    }

    public void pushMessage(DeliverMessage message) {
        if (callback == null) {
            return;
        }
        try {
            callback.onConnectionStatus(message);
        } catch (Exception e) {
            Logger.e("gpb$GpbLibManager", "msg返回异常:" + e);
        }
    }

    /**
     * The flags are updated before the listener check, so a kick or password status blocks relogin
     * even when no listener is set.
     */
    public void onStatusEvent(StatusEvent statusEvent) {
        if (statusEvent.getStatus() == 1218) {
            this.conflict.set(true);
            setUserLoggedIn(false);
        }
        if (statusEvent.getStatus() == 1223 || statusEvent.getStatus() == 1213) {
            this.passwordError.set(true);
            setUserLoggedIn(false);
        }

        if (callback == null) {
            Logger.e("gpb$GpbLibManager", "toStatEvent:callback is null");
            return;
        }
        try {
            callback.onLoginResult(statusEvent);
        } catch (Exception e) {
            Logger.e("gpb$GpbLibManager", "状态返回异常:" + e);
        }
    }

    /**
     * Sets the listener that pushed states and messages go to; null clears it.
     */
    public void pushStatus(GpbService.Listener listener) {
        callback = listener;
    }

    public void pushStatus(DeviceStatusEvent statusEvent) {
        if (callback == null) {
            return;
        }
        try {
            callback.onPushMessage(statusEvent);
        } catch (Exception e) {
            Logger.e("gpb$GpbLibManager", "状态返回异常:" + e);
        }
    }

    /**
     * Requests pages of 200 messages. If building the request fails, the callback gets -1; the
     * callback must be non-null on that path.
     */
    private void requestOfflineMessages(String userId, int batchNumber, Callback<GpbMessage> callback) {
        try {
            GpbMessage gpbMessage = new GpbMessage("ezAppApp.OffLineMessageRequest");
            PbOfflineMessageReq request = new PbOfflineMessageReq();
            request.session_id = gpbMessage.getSessionId();
            request.user_id = userId;
            request.batch_number = batchNumber;
            request.batch_count = 200;
            gpbMessage.setGpbData(ProtobufCodec.encodeProtobuf(request));
            Logger.d("gpb$GpbLibManager", "offlineMessageRequest:" + request.toString());
            sendMsgResponse(gpbMessage, null, callback);
        } catch (Exception e) {
            String message = "请求离线消息异常:" + e;
            callback.onResult(null, -1, message);
            Logger.e("gpb$GpbLibManager", message);
        }
    }

    /**
     * Message Response
     * @param response GpbMessage
     */
    public void onResponse(GpbMessage response) throws Exception {
        RequestState requestState = CtrlsCb.getInstance().remove(String.valueOf(response.getSessionId()));
        timer.cancelTimeout(String.valueOf(response.getSessionId()));
        if (requestState != null && requestState.getCallback() != null) {
            requestState.getCallback().onResult(response, 200, "");
        }
    }

    /**
     * Paging protocol: rest_count > 0 pushes the page and asks for the next batch; 0 pushes it and
     * sends a final request with batch -1; a negative value resets to 0 and stops. For example, if
     * the first reply has rest 350, batch 1 is requested next. A non-200 status stops paging
     * without resetting the batch.
     */
    private Callback<GpbMessage> offlineCallback = new Callback<GpbMessage>() {
        @Override
        public void onResult(GpbMessage data, int code, String message) {
            if (data != null && code == 200) {
                try {
                    PbOfflineMessageReply response = new PbOfflineMessageReply();
                    ProtobufCodec.decodeProtobuf(response, data.getGpbData(), 0, data.getGpbData().length);
                    Logger.d("gpb$GpbLibManager", "offline messages:" + response);
                    if (response.status == 200) {
                        if (response.rest_count > 0) {
                            batchNumber.addAndGet(1);
                            GpbLibManager.getInstance().pushOfflineMessages(response);
                            requestOfflineMessages(user.getUserId(), batchNumber.get(), offlineCallback);
                        } else if (response.rest_count == 0) {
                            GpbLibManager.getInstance().pushOfflineMessages(response);
                            requestOfflineMessages(user.getUserId(), -1, offlineCallback);
                        } else {
                            batchNumber.set(0);
                            Logger.d("gpb$GpbLibManager", "离线消息获取完成!");
                        }
                    }
                } catch (Exception e) {
                    Logger.e("gpb$GpbLibManager", "获取离线消息失败!");
                }

            }
        }

    };

    /**
     * 发生异常 重连
     */
    private void reconnectIfNeeded(SslSession session) {
        if (!isLogined()) {
            return;
        }
        if (errorCount < 2) {
            errorCount++;
        } else {
            errorCount = 0;
            postConnectionClosed();
            reLogin(session == null ? -1 : session.getSessionId());
        }

    }

    /**
     * 发送消息
     */
    public synchronized void sendMsgResponse(GpbMessage req, ChannelOptions options, Callback<GpbMessage> callback) {
        synchronized (sessionLock) {
            if (isLogined() && session != null && user != null && session.connected.get()) {
                try {
                    registerCallback(req, options, callback);
                    session.send(req);
                    this.errorCount = 0;
                    return;
                } catch (Exception e) {
                    Logger.e("gpb$GpbLibManager", "sendMsgResponse发送消息异常:" + e);
                }
            }
            if (isLogined()) {
                reconnectIfNeeded(session);
            }
            timer.cancelTimeout(String.valueOf(req.getSessionId()));
            if (callback != null) {
                callback.onResult(null, 1211, "returnErrback:unkown error");
            }
        }

    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public void setActive(boolean active) {
        this.active.set(active);
    }

    public void setCallback(GpbService.Listener callback) {
        this.callback = callback;
    }

    /**
     * The task is dropped silently if it is null.
     */
    public void post(Runnable runnable) {
        if (executor != null && runnable != null) {
            executor.execute(runnable);
        }
    }
}
