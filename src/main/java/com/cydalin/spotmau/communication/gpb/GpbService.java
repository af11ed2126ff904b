/*
 * Android service that lets in-process clients drive the GPB connection. Binding returns a
 * LocalBinder whose getService hands back the service object itself. Its public methods then
 * delegate login, logout, sending and listener registration to the GpbLibManager singleton it
 * caches in sessionManager. onDestroy detaches the listener and clears that field, so none of the
 * delegating methods may be called after destruction.
 */
package com.cydalin.spotmau.communication.gpb;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.gpb.jni.PbOfflineMessageReply;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.bean.AppInfo;
import com.cydalin.spotmau.communication.gpb.bean.DeviceStatusEvent;
import com.cydalin.spotmau.communication.gpb.bean.DeliverMessage;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.bean.LoginInfo;
import com.cydalin.spotmau.communication.gpb.bean.PushNotifyMessage;
import com.cydalin.spotmau.communication.gpb.bean.StatusEvent;
import com.cydalin.spotmau.communication.gpb.bean.UserInfo;
import com.cydalin.spotmau.communication.gpb.net.config.ChannelOptions;

/**
 * gpb服务
 */
public class GpbService extends Service {

    /**
     * Callbacks that GpbLibManager receives through pushStatus. Each may throw RemoteException.
     */
    public interface Listener {
        public void onDeviceStatus(PushNotifyMessage pushMessage) throws RemoteException;

        public void onPushMessage(DeviceStatusEvent event) throws RemoteException;

        public void onConnectionStatus(DeliverMessage deliverMessage) throws RemoteException;

        public void onOfflineMessage(PbOfflineMessageReply offlineReply) throws RemoteException;

        public void onLoginResult(StatusEvent statusEvent) throws RemoteException;

    }

    /**
     * Only usable by callers in the same process, since getService returns the live service object
     * rather than a remote proxy.
     */
    public class LocalBinder extends Binder {
        public GpbService getService() {
            return GpbService.this;
        }
    }

    /**
     * Set only by the first onCreate and never cleared, even in onDestroy.
     */
    private static GpbService instance = null;

    private final LocalBinder binder = new LocalBinder();

    private GpbLibManager sessionManager;

    @Override
    public IBinder onBind(Intent intent) {
        SpLogger.logDebug("gpb$GpbService", "GPBService:onBind()");
        // Fetches the manager here too if it is still unset, so a bound client always finds it in
        // place.
        if (sessionManager == null) {
            sessionManager = GpbLibManager.getInstance();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        SpLogger.logDebug("gpb$GpbService", "GPBService:onCreate()");
        if (instance == null) {
            instance = this;
        }
        sessionManager = GpbLibManager.getInstance();
    }

    @Override
    public void onDestroy() {
        // Passing null to pushStatus removes the listener before the manager reference is dropped.
        sessionManager.pushStatus((Listener) null);
        sessionManager = null;
        SpLogger.logError("gpb$GpbService", "GPBService:onDestroy()");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        SpLogger.logError("gpb$GpbService", "GPBService:onStart()" + startId);
    }

    /**
     * Starts a login with the given app and member details. The outcome arrives through cb rather
     * than as a return value.
     */
    public void send(final AppInfo appInfo, final LoginInfo member, IGpbClient.Callback<UserInfo> cb) {
        sessionManager.login(appInfo, member, cb);
    }

    public void disconnect() {
        sessionManager.logoutAsync();
    }

    /**
     * Clears the listener the same way onDestroy does.
     */
    public void unregisterListener() {
        sessionManager.pushStatus((Listener)null);
    }

    /**
     * Package-private. It asks the manager to log in again for the given session id.
     */
    void reconnect(long sessionId) {
        sessionManager.reLogin(sessionId);
    }

    public boolean isConnected() {
        return sessionManager.isLogined();
    }

    public void registerListener(Listener listener) {
        // A null listener is ignored here, so unregisterListener is the only way to clear one.
        if (listener == null) {
            return;
        }
        sessionManager.pushStatus(listener);
    }

    /**
     * Sends the request with the given channel options. The reply, if any, is delivered to cb.
     */
    public void sendMessage(final GpbMessage request, final ChannelOptions options,
                            IGpbClient.Callback<GpbMessage> cb) {
        sessionManager.sendMsgResponse(request, options, cb);
    }

}
