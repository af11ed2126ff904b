/*
 * Android started service that retries a token login in the background on its own HandlerThread.
 * Each start command posts MSG_TOSTART with its startId to LoginHandler, and tryAutoLogin checks
 * login status, network, the stored token, a top activity, the current user and the saved
 * credentials before calling loginWithToken. A result other than 200 posts the message again after
 * ten seconds with the status in arg2; status 505 then broadcasts a password-error intent and
 * stops the service. Handling is skipped while App is not initialized.
 */
package com.cydalin.spotmau.user;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.utils.TokenUtils;
import com.cydalin.spotmau.util.UserSettings;

public class AutoLoginService extends Service {
    private Handler handler;
    private HandlerThread handlerThread;

    private final class LoginHandler extends Handler{
        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dropping the message here schedules no retry, so a pending retry chain ends.
            if (!App.getInstance().isInitialized()) {
                return;
            }
            if(null == msg) {
                return;
            }
            if(MSG_TOSTART==msg.what) {
                SpLogger.logDebug(TAG, "to login"+Thread.currentThread().getId()+"status:"+msg.arg2);
                // Only retry messages set arg2; start messages carry 0 from obtainMessage.
                if(msg.arg2 == 505) { // 密码错误
                    notifyPasswordError();
                    return;
                }
                tryAutoLogin(msg.arg1);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started in onCreate, so handler exists before any onStartCommand posts to it.
        handlerThread = new HandlerThread("AutoLoginService");
        handlerThread.start();
        Looper thLooper = handlerThread.getLooper();
        handler = new LoginHandler(thLooper);
    }

    @Override
    public void onDestroy() {
        SpLogger.logDebug(TAG, "onDestroy");
        if(null != handlerThread) {
            // Quitting the looper discards pending messages, delayed retries included.
            handlerThread.quit();
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {

        SpLogger.logDebug(TAG, "intent:"+intent +"flags:"+ flags +
                "startId:" + startId);

        if (!App.getInstance().isInitialized()) {
            // START_NOT_STICKY: the system does not recreate the service after it is killed.
            return START_NOT_STICKY;
        }

        Message msg = handler.obtainMessage();
        msg.what = MSG_TOSTART;
        msg.arg1 = startId;
        handler.sendMessage(msg);

        return START_NOT_STICKY;
    }

    private void tryAutoLogin(final int startId) {
        // While a login is in progress, stopSelf(startId) stops the service only if no later start
        // has arrived.
        if (UserManager.getInstance().getLoginStatus()
                == UserManager.LoginStatus.Loging) {
            SpLogger.logDebug(TAG, "stopSelf:" + startId);
            stopSelf(startId);
            return;
        }
        // With no network, no token or no top activity it returns without stopping or scheduling a
        // retry.
        if (!NetworkUtils.isNetworkConnected(this)) {
            return;
        } else if (StringUtils.isEmpty(UserSettings.getUserToken())) {
            return;
        } else if (ActivityTracker.getInstance().getTopActivity() == null) {
            return;
        } else if (UserManager.getInstance().getCurrentUser() == null) {
            // stopSelf() without an id stops the service regardless of later starts.
            stopSelf();
            return;
        } else if (StringUtils.isEmpty(TokenUtils.getLoginName())
                || StringUtils.isEmpty(TokenUtils.getLoginPassword())) {
            stopSelf();
            return;
        } else {
            UserManager.getInstance().loginWithToken(TokenUtils.getLoginName(), null,
                    TokenUtils.getLoginPassword(), null, new ResultCallback<User>() {
                        @Override
                        public void onResultCallback(int status, User data) {
                            SpLogger.logDebug(TAG, "login status"+status);
                            // Any status but 200 retries after 10 * 1000 = 10000 ms, keeping the
                            // startId and passing the status to handleMessage.
                            if(200 != status) {
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_TOSTART;
                                msg.arg1 = startId;
                                msg.arg2 = status;
                                //发送到handler中
                                handler.sendMessageDelayed(msg,10*1000);
                                return;
                            }

                            // A 200 result ends the service.
                            stopSelf();
                        }
                    });
        }
    }

    private void notifyPasswordError() {
        Intent intent = new Intent("com.cydalin.user.autolog_errpwd");
        // The explicit component sends the broadcast to that receiver class in this package.
        intent.setComponent(new ComponentName(getPackageName(),"com.cydalin.ui.usr.utils.CommonReceiver"));
        sendBroadcast(intent);
        stopSelf();
    }

    private static final String TAG = "AutoLoginService";
    private static final int MSG_TOSTART = 1;
}
