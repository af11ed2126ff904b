/*
 * Client-side facade over a locally bound GpbService: init binds the service, the public methods
 * build outgoing protobuf messages for login, raw delivery, asynchronous passthrough, plain
 * sending and device-status queries, and incoming events are fanned out to registered listeners.
 * Incoming traffic arrives through the single GpbService.Listener registered in
 * onServiceConnected, which routes each event type to its own handler. Login state is read from
 * GpbLibManager, and the send paths other than login also require a logged-in user. init must run
 * first: until the service connects, gpbService stays null and the send and query methods stop
 * early.
 */
package com.cydalin.spotmau.communication.gpb;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.gpb.jni.PbAsyncMessage;
import com.cydalin.core.gpb.jni.PbAsyncMessageHeader;
import com.cydalin.core.gpb.jni.PbDeliverMessage;
import com.cydalin.core.gpb.jni.PbOfflineMessageItem;
import com.cydalin.core.gpb.jni.PbOfflineMessageReply;
import com.cydalin.core.gpb.jni.PbPushMessage;
import com.cydalin.core.gpb.jni.PbQueryDeviceStatus;
import com.cydalin.core.gpb.jni.PbQueryDeviceStatusReply;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.core.gpb.jni.ProtobufException;
import com.cydalin.spotmau.communication.gpb.api.ContentType;
import com.cydalin.spotmau.communication.gpb.api.EndPointType;
import com.cydalin.spotmau.communication.gpb.api.IGpbClient;
import com.cydalin.spotmau.communication.gpb.api.RequestType;
import com.cydalin.spotmau.communication.gpb.bean.AppInfo;
import com.cydalin.spotmau.communication.gpb.bean.DeliverMessage;
import com.cydalin.spotmau.communication.gpb.bean.DeviceStatusEvent;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.bean.LoginInfo;
import com.cydalin.spotmau.communication.gpb.bean.PushNotifyMessage;
import com.cydalin.spotmau.communication.gpb.bean.StatusEvent;
import com.cydalin.spotmau.communication.gpb.bean.UserInfo;
import com.cydalin.spotmau.communication.gpb.bean.status.DeviceStatus;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.util.ReferenceUtils;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * gpb 的client端。
 */
public class GpbClient implements IGpbClient {
    private Context appContext;
    private AppInfo appInfo;
    private Intent serviceIntent;
    /**
     * Message listeners are held through SoftReference so this singleton does not keep them alive;
     * notifyCallbacks prunes entries whose referent has been cleared.
     */
    private ArrayList<SoftReference<IGpbClient.MessageListener>> callbacks = new ArrayList<>();
    private GpbService gpbService;
    /**
     * Single slot that setEventListener replaces; it receives both online push bodies and batches
     * of offline push messages.
     */
    private IGpbClient.DeviceEventListener deviceMessageListener;
    /**
     * Single slot set by setErrorListener; it receives device online-status notifications through
     * onError.
     */
    private IGpbClient.ErrorListener cloudDevStatListener;
    /**
     * Held with strong references; setDataListener skips duplicates and null.
     */
    private List<IGpbClient.DataListener> deviceDataListeners = new ArrayList<>();

    final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder cast assumes the service runs in this process and returns a
            // GpbService.LocalBinder; each listener callback is routed by its argument type to the
            // matching handler below.
            gpbService = ((GpbService.LocalBinder) service).getService();
            gpbService.registerListener(new GpbService.Listener() {

                @Override
                public void onConnectionStatus(DeliverMessage dm) throws RemoteException {

                    dispatchDeviceData(dm);
                }

                @Override
                public void onDeviceStatus(PushNotifyMessage message) throws RemoteException {

                    dispatchDeliverMessage(message);
                }

                @Override
                public void onLoginResult(StatusEvent message) throws RemoteException {

                    handleStatusMessage(message);
                }

                @Override
                public void onOfflineMessage(PbOfflineMessageReply reply) throws RemoteException {
                    handleOfflinePush(reply);
                }

                @Override
                public void onPushMessage(DeviceStatusEvent deviceStatusEvent) throws RemoteException {
                    handleDeviceStatEvent(deviceStatusEvent);
                }

            });

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the listener is removed here; the gpbService field stays assigned.
            if (gpbService != null) {
                gpbService.unregisterListener();
            }
        }
    };

    /**
     * 绑定gpb 服务
     */
    private void bindGpbService() {
        // BIND_AUTO_CREATE starts the service if it is not already running, and the result arrives
        // later through serviceConnection.
        appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * init appinfo
     */
    private void initAppInfo() {
        // App id "0" and name "android" are fixed; the version name stays unset if the package
        // lookup fails.
        appInfo = new AppInfo();
        appInfo.setAppId("0");
        appInfo.setAppName("android");

        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(App.getInstance().getPackageName(), 0);
            appInfo.setAppVer(pkgInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            SpLogger.logError(e.getMessage());
        }
        // With a release of "12" and a model of "ABC-1" this gives "android|12|ABC-1".
        String osInfo = "android|" + Build.VERSION.RELEASE + "|" + Build.MODEL;
        appInfo.setAppOsInfo(osInfo);

        // 根据运行环境设置 appResource
        int env = App.getInstance().getConfig().getServerVersion();
        // Only server versions 1 and 2 set a resource; any other value leaves it unset.
        if (env == 1) {
            appInfo.setAppResource("1");
        } else if (env == 2) {
            appInfo.setAppResource("2");
        }
    }

    /**
     * The holder class is loaded on the first call, so the JVM creates the single instance lazily
     * and in a thread-safe way.
     */
    public static GpbClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {

        private static final GpbClient INSTANCE = new GpbClient();
    }

    @Override
    public void removeMessageListener(IGpbClient.MessageListener listener) {

        if (callbacks != null) {
            // The lookup removes at most one entry, so a listener that was added twice would still
            // have one entry left.
            int position = ReferenceUtils.indexOfReference(callbacks, listener);
            if (position >= 0) {
                callbacks.remove(position);
            }
        }
    }

    @Override
    public boolean isLoggedIn() {
        return GpbLibManager.getInstance().isUserLoggedIn();
    }

    @Override
    public LoginInfo getLoginInfo() {
        return GpbLibManager.getInstance().getUser();
    }

    @Override
    public void init(Context context) {
        // The application context is kept so that the long-lived singleton holds no Activity.
        this.appContext = context.getApplicationContext();
        // The codec is initialised before any message is encoded; the listeners from an earlier
        // init are dropped; and the intent must exist before bindGpbService uses it.
        ProtobufCodec.init();
        initAppInfo();
        callbacks.clear();
        serviceIntent = new Intent(appContext, GpbService.class);
        bindGpbService();

    }

    private GpbClient() {
    }

    private void handleStatusMessage(StatusEvent message) {

        if (message == null) {
            return;
        }

        // 只转发类型 9 和 11 的状态事件
        switch (message.getType()) {
            case StatusEvent.TYPE_LOGIN:
                notifyCallbacks(message);
                break;

            case StatusEvent.TYPE_CONNECTION:
                // Statuses 1215 and 1218 only add a log line; all connection events are forwarded
                // the same way.
                if (message.getStatus() == 1215) {
                    Log.d("gpb$GpbClient", "断开重新登陆:");
                } else if (message.getStatus() == 1218) {
                    Log.d("gpb$GpbClient", "被挤出登陆:");
                }
                notifyCallbacks(message);
                break;

            default:
                break;
        }
    }

    @Override
    public void setEventListener(IGpbClient.DeviceEventListener listener) {

        this.deviceMessageListener = listener;
    }

    @Override
    public void setErrorListener(IGpbClient.ErrorListener listener) {

        this.cloudDevStatListener = listener;
    }

    @Override
    public void setDataListener(IGpbClient.DataListener listener) {

        // contains uses equals, so a listener equal to one already registered is not added again.
        if (deviceDataListeners.contains(listener)) {
            return;
        }

        if (listener != null) {
            deviceDataListeners.add(listener);
        }
    }

    @Override
    public boolean isConnected() {
        return gpbService != null && gpbService.isConnected();
    }

    @Override
    public void setMessageListener(IGpbClient.MessageListener listener) {
        // The listener is wrapped and added only when no existing entry refers to it.
        if (ReferenceUtils.indexOfReference(callbacks, listener) < 0) {
            callbacks.add(new SoftReference<>(listener));
        }
    }

    private void notifyCallbacks(StatusEvent message) {
        // Iterating backwards lets a cleared entry be removed without skipping any: with three
        // entries where slot 1 is cleared, the loop calls 2, removes 1, then calls 0.
        for (int i = this.callbacks.size() - 1; i >= 0; i--) {
            IGpbClient.MessageListener callback = this.callbacks.get(i).get();
            if (callback == null) {
                callbacks.remove(i);
            } else {
                callback.onMessage(message);
            }
        }
    }

    /**
     * 重新发起连接
     */
    void retryConnect(long delay) {
        // Called by the network receiver with -1; the delay is handed to the service unchanged,
        // and the call does nothing before the service connects.
        if (gpbService != null) {
            gpbService.reconnect(delay);
        }
    }

    @Override
    public void login(final String username, final String password, final String autoLoginPwd, final int timeout,
                      final Callback<UserInfo> listener) {

        // Without a listener nothing is sent; otherwise 1004 is reported when the service is not
        // bound, and 1001 when the username is missing or both password forms are missing. Either
        // password or autoLoginPwd is enough.
        if (listener == null) {
            return;
        }

        if (gpbService == null) {
            listener.onResult(null, 1004, "gpbservice null!");
            return;
        }

        if (username == null || (password == null && autoLoginPwd == null)) {
            listener.onResult(null, 1001, "username,password or autologPwd is null!");
            return;
        }

        // The login result is delivered to the listener asynchronously by the service.
        gpbService.send(appInfo, new LoginInfo(username, password, autoLoginPwd, timeout), listener);
    }

    @Override
    public void start() {

        // Calls disconnect on the bound service; before the service connects this does nothing.
        if (gpbService != null) {
            gpbService.disconnect();
        }

    }

    @Override
    public void sendRaw(String deviceId, boolean offline, byte[] gpbData) throws Exception {

        LoginInfo loginInfo = GpbLibManager.getInstance().getUser();
        if (gpbService == null || loginInfo == null) {
            throw new Exception("gpbservice服务未启动!");
        }

        // The GpbMessage's session id is copied into the payload, the caller's bytes go in
        // unchanged, and the message is sent with no callback. Encoding errors propagate to the
        // caller.
        GpbMessage gpbSent = new GpbMessage("ezAppApp.DeliverMessage");
        PbDeliverMessage deliverMessage = new PbDeliverMessage();
        deliverMessage.device_id = deviceId;
        deliverMessage.user_id = loginInfo.getUserId();
        deliverMessage.is_offline = offline;
        deliverMessage.message = gpbData;
        deliverMessage.session_id = gpbSent.getSessionId();
        byte[] body = deliverMessage.encodeProtobuf();
        gpbSent.setGpbData(body);

        gpbService.sendMessage(gpbSent, null, null);
    }

    @Override
    public void sendMessage(String from, EndPointType fromType, String to, EndPointType toType,
                            boolean offline, byte[] gpbData) throws Exception {

        LoginInfo loginInfo = GpbLibManager.getInstance().getUser();
        if (gpbService == null || loginInfo == null) {
            throw new Exception("gpbservice服务未启动!");
        }

        // Protocol version 2 wraps the bytes in an asynchronous message header whose id and
        // session id come from the GpbMessage. The service name is fixed to the passthrough path,
        // the request type to CON and the content type to COAP.
        GpbMessage gpbSent = new GpbMessage("spAsynMsg.Message");
        gpbSent.setProtocol_ver(2);
        PbAsyncMessage pbAsync = new PbAsyncMessage();
        PbAsyncMessageHeader header = pbAsync.header;
        header.id = gpbSent.getId();
        header.type = RequestType.CON.code;
        header.service_name = "/device/passthrough";
        header.from = from;
        header.from_type = fromType.code;
        header.to = to;
        header.to_type = toType.code;
        header.offline = offline;
        header.content_type = ContentType.COAP.code;
        header.session_id = String.valueOf(gpbSent.getSessionId());
        pbAsync.body = gpbData;
        byte[] body = ProtobufCodec.encodeProtobuf(pbAsync);
        gpbSent.setGpbData(body);
        SpLogger.logDebug("gpb$GpbClient", "#sendDevice# message:" + pbAsync.toString());
        gpbService.sendMessage(gpbSent, null, null);
    }

    @Override
    public void send(byte[] msg) throws Exception {

        LoginInfo loginInfo = GpbLibManager.getInstance().getUser();
        if (gpbService == null || loginInfo == null) {
            throw new Exception("gpbservice服务未启动!");
        }

        // Protocol version 3 with the caller's bytes sent as they are, with no message name or
        // wrapping.
        GpbMessage m = new GpbMessage();
        m.setProtocol_ver(3);
        m.setGpbData(msg);

        SpLogger.logDebug("gpb$GpbClient", "#passThroughCoapV4# message:" + m.toString());
        gpbService.sendMessage(m, null, null);
    }

    @Override
    public void queryUsers(final List<String> deviceId,
                           final IGpbClient.Callback<List<DeviceStatus>> callback) {

        LoginInfo loginInfo = GpbLibManager.getInstance().getUser();
        // Both failures use 1247: one for an unbound service, the other for a missing user or a
        // null or empty device list.
        if (gpbService == null) {
            if (callback != null) {
                callback.onResult(null, 1247, "Gpbservice service not started!");
            }
            return;
        }

        if (loginInfo == null || deviceId == null || deviceId.size() <= 0) {
            if (callback != null) {
                callback.onResult(null, 1247, "invalid params!");
            }
            return;
        }
        GpbMessage gpbSent = new GpbMessage("ezAppApp.QueryDeviceStatus");
        PbQueryDeviceStatus pbQueryDevSta = new PbQueryDeviceStatus();
        pbQueryDevSta.session_id = gpbSent.getSessionId();
        pbQueryDevSta.user_id = loginInfo.getUserId();
        // The array is sized to the list so that toArray fills it in place.
        pbQueryDevSta.device_list = new String[deviceId.size()];
        deviceId.toArray(pbQueryDevSta.device_list);
        byte[] body = null;
        try {
            body = pbQueryDevSta.encodeProtobuf();
        } catch (ProtobufException e) {
            if (callback != null) {
                callback.onResult(null, 1247, "encode querydevicestatus err=" + e);
            }
            return;
        }
        gpbSent.setGpbData(body);

        gpbService.sendMessage(gpbSent, null, new Callback<GpbMessage>() {
            @Override
            public void onResult(GpbMessage result, int status, String msg) {

                if (callback == null) {
                    return;
                }

                // Success needs a non-null result with transport status 200. The reply is then
                // decoded, each device_info is mapped to a DeviceStatus in order, and the reply's
                // own status is passed on. Decode failures and non-200 results fall through to
                // onResult(null, -1, msg).
                if (result != null && status == 200) {
                    try {
                        PbQueryDeviceStatusReply reply = new PbQueryDeviceStatusReply();
                        byte[] body = result.getGpbData();
                        ProtobufCodec.decodeProtobuf(reply, body, 0, body.length);

                        List<DeviceStatus> devStat = new ArrayList<>();
                        DeviceStatus stat;
                        int count = reply.device_infos.length;
                        for (int i = 0; i < count; i++) {
                            stat = new DeviceStatus();
                            stat.setDevId(reply.device_infos[i].device_id);
                            stat.setStatus(reply.device_infos[i].device_status);
                            devStat.add(stat);
                        }
                        callback.onResult(devStat, reply.status, msg);

                        return;
                    } catch (ProtobufException e) {
                        SpLogger.logError("gpb$GpbClient", "queryDevStatus exception=" + e.getMessage());
                    } catch (Exception e) {
                        SpLogger.logError("gpb$GpbClient", "queryDevStatus exception=" + e.toString());
                    }
                }
                callback.onResult(null, -1, msg);
            }
        });
    }

    /**
     * 处理在线消息
     *
     * @param message .
     */
    private void dispatchDeliverMessage(PushNotifyMessage message) {

        if (message == null) {
            return;
        }
        if (deviceMessageListener != null) {
            // The numeric session id is handed to the listener as a string.
            deviceMessageListener.onDevice(message.getBody(), message.getUserid(), String.valueOf(message.getSessionId()));
        }
    }

    /**
     * 处理离线消息
     *
     * @param reply .
     */
    private void handleOfflinePush(PbOfflineMessageReply reply) {

        if (reply == null) {
            return;
        }
        if (deviceMessageListener != null) {
            // A batch is handled only when the status is 200 and current_count is positive;
            // name_count_info is a JSON map from message name to count.
            if (reply.status == 200
                    && reply.current_count > 0) {
                Type stringIntegerMap = new TypeToken<Map<String, Integer>>() {
                }.getType();
                Map<String, Integer> nameCountMap = new Gson().fromJson(reply.name_count_info, stringIntegerMap);
                if (nameCountMap == null) {
                    SpLogger.logInfo("gpb$GpbClient", "push msg :数据异常!");
                    return;
                }
                // The count passed on comes from this map, not from the number of items decoded.
                // For example, {"ezAppApp.PushMessage":3} with three decodable items yields three
                // strings and a count of 3.
                Integer count = nameCountMap.get("ezAppApp.PushMessage");
                if (count == null || count == 0) {
                    SpLogger.logInfo("gpb$GpbClient", "没有push消息");
                    return;
                }

                ArrayList<String> gpbs = new ArrayList<>();
                for (PbOfflineMessageItem item : reply.offline_messages) {
                    if (item != null && item.message_name.equals("ezAppApp.PushMessage")) {
                        PbPushMessage pbPushMessage = new PbPushMessage();
                        byte[] body = item.gpb_message;
                        try {
                            ProtobufCodec.decodeProtobuf(pbPushMessage, body, 0, body.length);
                            // Each push payload is decoded as UTF-8 text; items that fail are
                            // logged and skipped, so the list can be shorter than the count.
                            gpbs.add(new String(pbPushMessage.message, "UTF-8"));
                        } catch (Exception e) {
                            SpLogger.logError("gpb$GpbClient", "decode push message err=" + e);
                        }
                    }
                }

                if (gpbs.size() > 0) {
                    // The third argument is true only when rest_count is -1; nothing is delivered
                    // if no item was decoded.
                    if (reply.rest_count == -1) {
                        deviceMessageListener.onDeviceList(gpbs, count, true);
                    } else {
                        deviceMessageListener.onDeviceList(gpbs, count, false);
                    }
                }
            } else {
                SpLogger.logInfo("gpb$GpbClient", "push msg :没有离线数据!");
            }
        }
    }

    private void dispatchDeviceData(DeliverMessage message) {
        if (message == null) {
            return;
        }

        // Only TYPE_DELIVER messages are forwarded, and every data listener receives the same byte
        // array.
        if (message.getType() == DeliverMessage.TYPE_DELIVER) {
            byte[] data = (byte[]) message.getBody();
            for (IGpbClient.DataListener l : deviceDataListeners) {
                l.onData(data, message.getDeviceId());
            }
        }
    }

    private void handleDeviceStatEvent(DeviceStatusEvent dse) {
        SpLogger.logDebug("gpb$GpbClient", "toDeviceStatEvent:dse=" + dse + "cloudDevStatListener=" + cloudDevStatListener);
        // Only notify-status events are forwarded, and they are reported through onError with the
        // device id and status.
        if (dse != null && dse.getType() == DeviceStatusEvent.TYPE_NOTIFY_STATUS && cloudDevStatListener != null) {
            SpLogger.logDebug("gpb$GpbClient", "Callback Device online status!!");
            cloudDevStatListener.onError(dse.getDevId(), dse.getStatus());
        }
    }

    /**
     * 网络变化时重连或重置连接
     */
    public static class GPBNetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the app is initialised are ignored. An available
            // network triggers retryConnect(-1); otherwise the connection is reset and a closed
            // state is posted. Any exception is only logged.
            if (!App.getInstance().isInitialized()) {
                return;
            }
            SpLogger.logDebug("gpb$GpbClient", "GPBNetworkConnectChangedReceiver onReceive networkAvailable:" + NetworkUtils.isNetworkAvailable(context));

            try {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    GpbClient.getInstance().retryConnect(-1);
                } else {
                    GpbLibManager.getInstance().resetConnection();
                    GpbLibManager.getInstance().postConnectionClosed();
                }
            } catch (Exception e) {
                SpLogger.logError(e.getMessage());
            }
        }
    }

}
