/*
 * Client side of a bound remote cloud messaging service: a lazily built singleton records app
 * details, registers a callback stub with the service whenever it binds, and forwards login,
 * logout, status queries, binding updates, share checks and raw device messages to it. Requests
 * that expect a reply store their callback in ctrlsCb under a thread ID that travels with the
 * call, and replies or timeouts arriving on the stub look that ID up, call the callback and drop
 * the entry. Login, logout and disconnection events fan out to softly held state listeners, push
 * events become local broadcasts, and device commands go to a single deliver listener.
 */
package com.cydalin.core.xmpp.impl;

import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.SystemClock;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.common.util.AppUtil;
import com.cydalin.common.util.LocaleHelper;
import com.cydalin.common.util.Logger;
import com.cydalin.core.hal.util.DeviceUtils;
import com.cydalin.core.cloudapi.LibConstants;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.net.volleyframe.XSubscribeManager;
import com.cydalin.core.xmpp.XmppResponseBean;
import com.cydalin.core.xmpp.bean.INetServiceCallback;
import com.cydalin.core.xmpp.bean.IXmppService;
import com.cydalin.core.xmpp.bean.XAppInfo;
import com.cydalin.core.xmpp.bean.XDevError;
import com.cydalin.core.xmpp.bean.XDevState;
import com.cydalin.core.xmpp.bean.XEvent;
import com.cydalin.core.xmpp.bean.XMsgEvent;
import com.cydalin.core.xmpp.bean.XPushEvent;
import com.cydalin.core.xmpp.bean.XStatEvent;
import com.cydalin.core.xmpp.exception.XException;
import com.cydalin.core.xmpp.interfaces.IXmppClient;
import com.cydalin.core.xmpp.interfaces.IXmppClient.ICloudDevOnlineListener;
import com.cydalin.core.xmpp.interfaces.IXmppClient.ICloudStateListener;
import com.cydalin.core.xmpp.interfaces.IXmppClient.IDeliverListener;
import com.cydalin.core.xmpp.interfaces.IXmppClient.IDeviceAddListener;
import com.cydalin.core.xmpp.interfaces.IXmppClient.IServerMsgListener;
import com.cydalin.main.AppContext;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the listener EzServiceClient notifies about bind changes and as the public
 * IXmppClient; callers reach it through getXMPPClient.
 */
public class XMPPClient implements EzServiceClient.IServiceListener,IXmppClient{
    private static final String TAG = "XMPPClient";
    static String tag = "XMPPClient";
    /**
     * Single instance, created once inside the synchronized getXMPPClient.
     */
    private static XMPPClient mClient;
    public Context mContext;
    public  static String appVersion,enterpriseLabel;

    /**
     * failure checks this map first when a timeout arrives and, on a hit, also cancels the
     * device's subscription session.
     */
    HashMap<String, OnResultCallback<Boolean>> subsCb = new HashMap<String, OnResultCallback<Boolean>>();
    /**
     * Pending reply callbacks keyed by thread ID; its put and remove keep timeOutCache in step so
     * the sweeper can age entries out.
     */
    CtrlsCb ctrlsCb = new CtrlsCb(this);
    /**
     * Put time of each ctrlsCb entry in milliseconds; a concurrent map because callers, the
     * sweeper and the service callback stub reach it from different threads.
     */
    ConcurrentHashMap<String ,Long> timeOutCache = new ConcurrentHashMap<String ,Long>();
    /**
     * Started only from getXMPPClient, when the singleton is first built, so it runs once.
     */
    private ClearTimeOutCacheThread clearTimeOutCacheThread = new ClearTimeOutCacheThread(this);

    /**
     * Held through SoftReference so a listener the app drops can still be collected; cleared
     * entries are pruned during dispatch.
     */
    private ArrayList<SoftReference<ICloudStateListener>> cloudStateListeners = new ArrayList<SoftReference<ICloudStateListener>>();
    IDeliverListener iDeliverListener;
    private boolean isLogin = false;
    /**
     * Set by login before the remote call and reused by send2Dev, logout and isLogined; null until
     * a login with non-null credentials.
     */
    private String username ;
    /**
     * Extra keys for pushed-message broadcasts; pushEvent uses the same literal strings for the
     * first two and this thread_id field for the third.
     */
    public static String msg_data = "msg_data";
    public static String device_id = "device_id";
    public static String thread_id="thread_id";
    int mVersion = 2;
    /**
     * mContext is set first because the LibConstants, AppUtil and LocaleHelper lookups read it,
     * and the service listener is set only after appInfo is filled, so serviceStateChange
     * registers complete app details. Being synchronized and creating only on null, later calls
     * return the same object and never start the sweeper twice.
     */
    public synchronized static IXmppClient getXMPPClient(){
        if(mClient == null){
            mClient = new XMPPClient();
            mClient.mContext = AppContext.getInstance().getContext().getApplicationContext();
            mClient.appInfo.appId  = LibConstants.getCloudApiAppId(mClient.mContext);
            mClient.appInfo.enterpriseLabel = LibConstants.getEnterpriseID(mClient.mContext);
            mClient.appInfo.appVersion =  AppUtil.getVersionName(mClient.mContext);
            mClient.appInfo.encry_facor =  LibConstants.getEncryFactor(mClient.mContext);
            mClient.appInfo.cloudVer = LibConstants.mCloudApiVer;
            mClient.appInfo.lang= LocaleHelper.getLanguage(mClient.mContext);
            mClient.appInfo.packetName = mClient.mContext.getPackageName();
            mClient.cloudStateListeners.clear();
            EzServiceClient.getNetClient().setListener(mClient);
            mClient.clearTimeOutCacheThread.start();
        }
        return mClient;
    }

    /**
     * 连接云的应用信息，在客户端互方云注册
     */
    XAppInfo  appInfo = new XAppInfo();


    XSubscribeManager subManager = XSubscribeManager.getInstance();
    /**
     * Unlike updateBind and validShare, a missing service is reported to the callback with code
     * 1050 instead of being ignored. The reply's result string is parsed by Gson as a JSON array
     * of XDevState, and a parse failure becomes error 1011.
     */
    @Override
    public void queryDevStatus(String[] deviceIds,final OnResultCallback<List<XDevState>> callback) {
        IXmppService server = EzServiceClient.getNetClient().getService();
        if(server==null){
            Logger.i(tag,"servicebinder is null");
            callback.onError(1050, new Exception("servicebinder is null"));
            return;
        }
        String threadID = null;
        try {
            JSONArray devicesArray =new JSONArray();
            for (int j=0;j<deviceIds.length;j++){
                try {
                    devicesArray.put(j,deviceIds[j]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            OnResultCallback<XmppResponseBean> notifyCb = new OnResultCallback<XmppResponseBean>(){

                @Override
                public void onError(int errorNo, Exception e) {
                    Logger.d("XMPPClient","queryDevStatus Exception "+errorNo);
                    callback.onError(errorNo, e);
                }

                @Override
                public void onSuccess(XmppResponseBean result) {
                    try {
                        Logger.d("XMPPClient","queryDevStatus onSuccess");
                        String ret = result.getResult();
                        List<XDevState> states=new Gson().fromJson(ret, new TypeToken<List<XDevState>>() {
                        }.getType());
                        callback.onSuccess(states);
                    } catch (Exception e) {
                        callback.onError(1011, new Exception());
                    }
                }
            };
            // Key is "x" plus the wall-clock millisecond; two queries in the same millisecond
            // share a key and the later put replaces the earlier callback. The callback is stored
            // before the remote call so a reply arriving at once on the stub finds it.
            threadID="x"+System.currentTimeMillis();
            ctrlsCb.put(threadID, notifyCb);
            Logger.d("XMPPClient","querystatus: "+devicesArray.toString()+";thread:"+threadID);
            // 第一个参数为当前时间毫秒：线程ID，第二个参数为设备ID组成的Json数组
            server.queryDevStatus(threadID, devicesArray.toString());
        } catch (DeadObjectException e) {
            Logger.d(tag, "send2Dev DeadObjectException");
            e.printStackTrace();
            // Drop the entry since the service never got the request; otherwise it would linger
            // until the sweeper expires it.
            ctrlsCb.remove(threadID);
            callback.onError(1050, e);
        } catch (RemoteException e) {
            Logger.d(tag, "send2Dev RemoteException");
            ctrlsCb.remove(threadID);
            callback.onError(1050, e);
        }

    }

    /**
     * A missing service returns without calling the callback. The IDs are sent as {"ids":[...]}
     * with an empty third argument.
     */
    @Override
    public void updateBind(String[] deviceIds,OnResultCallback<XmppResponseBean> callback) {
        IXmppService server = EzServiceClient.getNetClient().getService();
        if(server==null){
            Logger.i(tag,"servicebinder is null");
            return;
        }
        Logger.d(tag,"send:msg="+deviceIds);
        JSONObject paramsJson = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < deviceIds.length; i++) {
                jsonArray.put(i, deviceIds[i]);
            }
            paramsJson.put("ids", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long time = SystemClock.elapsedRealtimeNanos();
        // Key is "t" plus the monotonic nanosecond clock, so it never collides with queryDevStatus
        // keys, which start with "x".
        String threadID="t"+time;
        Logger.d(tag,"send:thread="+threadID+";message:"+paramsJson.toString());
        try {

            ctrlsCb.put(threadID, callback);
            server.updateBind(threadID, paramsJson.toString(), "");
        } catch (DeadObjectException e) {
            Logger.d(tag, "send2Dev DeadObjectException");
            e.printStackTrace();
            ctrlsCb.remove(threadID);
            callback.onError(1050, e);
        } catch (RemoteException e) {
            Logger.d(tag, "send2Dev RemoteException");
            ctrlsCb.remove(threadID);
            callback.onError(1050, e);
        }
    }

    /**
     * The caller's from value doubles as the thread ID, so the reply is matched by it, and a
     * second share check with the same from replaces the first pending callback. A missing service
     * returns without calling the callback.
     */
    @Override
    public void validShare(String from, String user, String token, String friendName,OnResultCallback<XmppResponseBean> callback) {
        IXmppService server = EzServiceClient.getNetClient().getService();
        if(server==null){
            Logger.i(tag,"servicebinder is null");
            return;
        }
        Logger.d(tag,"send:thread="+from);
        try {

            ctrlsCb.put(from, callback);
            server.validShare(from, user, token, friendName);
        } catch (DeadObjectException e) {
            Logger.d(tag, "send2Dev DeadObjectException");
            e.printStackTrace();
            ctrlsCb.remove(from);
            callback.onError(1050, e);
        } catch (RemoteException e) {
            Logger.d(tag, "send2Dev RemoteException");
            ctrlsCb.remove(from);
            callback.onError(1050, e);
        }
    }
    /**
     * Fire-and-forget: nothing goes into ctrlsCb and remote failures are only logged. The bytes
     * travel as Base64.DEFAULT text, which wraps lines every 76 characters, and username is
     * whatever the last login stored.
     */
    @Override
    public void send2Dev(byte[] msg,String targetServer,boolean noMqtt) {
        IXmppService server = EzServiceClient.getNetClient().getService();
        if(server==null){
            Logger.i(tag,"servicebinder is null");
            return;
        }
        Logger.d(tag,"send:deviceId="+targetServer+noMqtt);

        String msg2Dev = Base64.encodeToString(msg, Base64.DEFAULT);

        try {
            server.sendDev(msg2Dev,targetServer, username, noMqtt);
        } catch (DeadObjectException e) {
            Logger.d(tag, "send2Dev DeadObjectException");
            e.printStackTrace();
        } catch (RemoteException e) {
            Logger.d(tag, "send2Dev RemoteException");
        }
    }

    @Override
    public void setIDeliverListener(IDeliverListener listener){
        iDeliverListener = listener;
    }
    @Override
    public void setRosterUpdateListener(String devId) {

    }

    @Override
    public void setServerMsgListener(IServerMsgListener listener) {

    }

    /**
     * Uses the username stored by login with the app ID; no result is returned here and remote
     * errors are only printed.
     */
    @Override
    public void logout() {
        IXmppService server = EzServiceClient.getNetClient().getService();
        if(server==null){
            Logger.i(tag,"servicebinder is null");
            return;
        }
        try {

            server.logout(username, appInfo.appId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing service or credential is not thrown back: a failed TYPE_LOGIN event is built
     * locally and sent to the state listeners, the same path a remote login result takes through
     * statEvent. Otherwise username is stored before the call, so later requests use it even while
     * the login is pending.
     */
    @Override
    public void login(String username,String password) {
        IXmppService server = EzServiceClient.getNetClient().getService();
        if(server==null || username==null || password==null){
            Logger.i(tag,"servicebinder is null");
            XStatEvent statEvent = new XStatEvent(XEvent.TYPE_LOGIN, 2);
            statEvent.status=XStatEvent.STATUS_FAILURE;
            onCloudStateListenersDeal(statEvent);
        }else{
            this.username = username;
            try {
                Logger.i(tag,appInfo.toString()+"[usrname"+username+"]");
                server.login(username, password);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks from the end so removing a cleared reference at i does not shift entries still to be
     * visited; with three entries where index 1 is cleared, 2 is notified, 1 removed, then 0
     * notified. Being synchronized like add and remove, listeners run while this client's lock is
     * held.
     */
    public synchronized void onCloudStateListenersDeal(XStatEvent statEvent) {
        for(int i=cloudStateListeners.size()-1;i>=0;i--){
            IXmppClient.ICloudStateListener listener = cloudStateListeners.get(i).get();
            if(listener==null)
                cloudStateListeners.remove(i);
            else
                listener.onCloudStatListener(statEvent);
        }
    }

    /**
     * Asks the service instead of keeping a local flag; false when no login has stored a username,
     * when the service is absent, or when the remote call fails.
     */
    @Override
    public boolean isLogined() {
        IXmppService server = EzServiceClient.getNetClient().getService();
        boolean  isLogined = false;
        Logger.d(tag,"isLogined="+isLogin);
        if(username!= null && server!=null) {
            try {
                Logger.d(tag,"isLogined[usrname="+username+",appId="+appInfo.appId+"  isLoginResult:"+server.isLogined(username,appInfo.appId) +"]");
                isLogined = server.isLogined(username, appInfo.appId);
            } catch (DeadObjectException e) {
                e.printStackTrace();
            }catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isLogined;
    }

    /**
     * A new reference is added only when the lookup returns a negative index, so a listener it
     * finds is not added twice.
     */
    @Override
    public synchronized void addCloudStateListener(ICloudStateListener cloudStateListener){
        if(DeviceUtils.indexofSoftReferenceObject(cloudStateListeners,cloudStateListener)<0)
            cloudStateListeners.add(new SoftReference<ICloudStateListener>(cloudStateListener));
    }

    @Override
    public synchronized void removeCloudStateListener(ICloudStateListener cloudStateListener){
        if(cloudStateListeners!=null) {
            int index = DeviceUtils.indexofSoftReferenceObject(cloudStateListeners,cloudStateListener);
            if (index >= 0)
                cloudStateListeners.remove(index);
        }
    }

    @Override
    public void addDevice(String token, IDeviceAddListener mAddListener) {

    }
    /**
     * Stub handed to the service on each bind; its methods run on incoming binder threads, not the
     * caller's, and complete pending requests out of ctrlsCb.
     */
    private final INetServiceCallback.Stub callback = new INetServiceCallback.Stub() {

        // Only event type 14, marked as a request timeout, is handled. A callback found in subsCb
        // gets error 1050 and its device session is cancelled; otherwise a pending ctrlsCb request
        // gets 1050 and is removed, and an unknown thread is ignored.
        @Override
        public void failure(XDevError error) throws RemoteException {
            switch (error.event_type){
                case 14:{
                    //请求超时
                    Logger.i(tag, error.toString());
                    OnResultCallback<Boolean> tcb = subsCb.get(error.thread);
                    if(tcb==null) {
                        OnResultCallback<XmppResponseBean> tcb2 = ctrlsCb.get(error.thread);
                        if(tcb2!=null){
                            tcb2.onError(1050, new Exception("超时"));
                            ctrlsCb.remove(error.thread);
                        }
                        break;
                    }
                    tcb.onError(1050,new XException("超时"));
                    subManager.cancelSession(error.devId);
                }break;
                default:break;
            }
        }

        // A TYPE_DELIVER event carries Base64 device bytes for the deliver listener, which
        // setIDeliverListener must have set beforehand. Any other event is a reply wrapped as
        // XmppResponseBean and matched by thread ID; the entry is removed after onSuccess, and a
        // reply whose entry the sweeper already dropped is logged and discarded.
        @Override
        public void msgEvent(XMsgEvent msgEvent) throws RemoteException {
            if(msgEvent!=null) {
                Logger.i(tag, msgEvent.toString());
                //消息事件
                if (msgEvent.event_type == XEvent.TYPE_DELIVER) {
                    //转发的消息
                    final byte[] byteContent = Base64.decode(msgEvent.content, Base64.DEFAULT);
                    iDeliverListener.onDeviceCmdReceived(byteContent, msgEvent.deviceId);
                    return;
                } else {
                    XmppResponseBean bean = new XmppResponseBean(msgEvent);
                    Logger.i(tag, bean.toString());
                    OnResultCallback<XmppResponseBean> callback = ctrlsCb.get(msgEvent.thread);
                    if (callback != null) {
                        callback.onSuccess(bean);
                        ctrlsCb.remove(msgEvent.thread);
                    } else {
                        Logger.e(tag, "msg discard  !!!    "+msgEvent);
                    }
                    return;
                }
            }
        }

        // Turns a pushed message into a local broadcast carrying content, device ID and thread ID;
        // without a context it is dropped.
        @Override
        public void pushEvent(XPushEvent pushEvent) throws RemoteException {
            if(pushEvent!=null) {
                Logger.i( tag,"push msg : "+pushEvent);
                Intent intent = new Intent();
                intent.setAction("com.e1719.app.net.CLOUD_PUSH_MSG_RECEIVED");
                intent.putExtra("msg_data", pushEvent.content);
                intent.putExtra("device_id", pushEvent.device_id);
                intent.putExtra(thread_id, pushEvent.thread_id);
                if (mContext != null)
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }

        // Login, logout and disconnection events go to every live state listener; online-status
        // notices go only to the single device status listener and are skipped when none is set.
        @Override
        public void statEvent(XStatEvent statEvent) throws RemoteException {
            if(statEvent!=null) {
                Logger.d(tag, statEvent.event_type + " #  " + statEvent.status);
                switch (statEvent.event_type) {
                    case XEvent.TYPE_LOGIN: {
                        onCloudStateListenersDeal(statEvent);
                    }break;
                    case XEvent.TYPE_NOTIFY_STATUS:{
                        if(cloudDevStatListener!=null){
                            cloudDevStatListener.onCloudOnlineUpdated(statEvent.devId,statEvent.status);
                            Logger.i(tag,"cloudDevStatListener.onCloudDevStatListener:  "+statEvent.devId+" ### "+statEvent.status);
                        }
                    }break;
                    case XEvent.TYPE_LOGINOUT:{
                        onCloudStateListenersDeal(statEvent);
                    }break;
                    case XEvent.TYPE_DISCONNECTION:{
                        onCloudStateListenersDeal(statEvent);
                    }break;
                    default:break;
                }
            }
        }

    };
    /**
     * Single receiver of TYPE_NOTIFY_STATUS events, replaced by each setCloudDevStatListener call.
     */
    ICloudDevOnlineListener cloudDevStatListener;

    /**
     * Each bind registers appInfo with the stub so the service can send events back; without it no
     * replies, pushes or state events reach this client. Unbind unregisters the same pair.
     */
    @Override
    public void serviceStateChange(boolean isBind)	{
        Logger.d("XMPPClient","serviceStateChange ");
        if(isBind) {
            Logger.d("XMPPClient", "serviceStateChange and regist callback");
            EzServiceClient.getNetClient().register(appInfo, callback);
        }else {
            Logger.d("XMPPClient", "serviceStateChange and unregist callback");
            EzServiceClient.getNetClient().unregist(appInfo, callback);
        }
    }
    @Override
    public void setCloudDevStatListener(
            ICloudDevOnlineListener cloudDevStatListener) {
        this.cloudDevStatListener = cloudDevStatListener;
    }

    @Override
    public void delDevice(String recId){

    }

    @Override
    public void init() {
        Logger.d(tag,"init...");
    }
}
