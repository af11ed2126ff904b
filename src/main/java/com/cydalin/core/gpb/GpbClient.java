/*
 * Singleton front end for the bound GpbService. bindGpbService must run first: the service
 * reference arrives later through serviceConnection, which also installs a listener that routes
 * service events back into the dispatch methods here. Until then, and after unbindGpbService,
 * login, subscribe and unsubscribe report error codes to their callbacks, and sendMessage throws.
 * Push, message and device-status events each go to one settable listener, while status events go
 * to a list of softly held listeners.
 */
package com.cydalin.core.gpb;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.business.collection.EventCollector;
import com.cydalin.common.util.Logger;
import com.cydalin.core.gpb.bean.AppInfo;
import com.cydalin.core.gpb.bean.DeviceStatEvent;
import com.cydalin.core.gpb.bean.GpbMessage;
import com.cydalin.core.gpb.bean.MsgEvent;
import com.cydalin.core.gpb.bean.PushEvent;
import com.cydalin.core.gpb.bean.StatEvent;
import com.cydalin.core.gpb.bean.proto.EzAppApp;
import com.cydalin.core.util.list.RefListUtils;
import com.cydalin.main.AppManager;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 包含效果： <br/>
 * （1）连接 GPB <br/>
 * （2）断开连接 GPB <br/>
 * （3）订阅主题消息 <br/>
 * （4）退订消息主题 <br/>
 * （5）监听GPB消息
 */

public class GpbClient {
    private static Context appContext;
    /**
     * Null until the service connects; unbindGpbService clears it again.
     */
    GpbService gpbService;
    private Intent serviceIntent;
    /**
     * Created when the class loads, so AppManager must already hold the application at that point.
     */
    private static GpbClient instance = new GpbClient();
    private PushListener pushListener; // 推送消息事件监听
    private MsgListener msgListener; // 私信消息事件监听
    private CloudDevStatListener cloudDevStatListener;
    /**
     * Soft references let registered listeners be reclaimed; dispatchStatEvent prunes cleared
     * entries.
     */
    private ArrayList<SoftReference<StatListener>> statListeners = new ArrayList<SoftReference<StatListener>>();
    private static String logTag = "GpbClient";

    // 应用信息
    AppInfo appInfo;

    private GpbClient() {
        initAppInfo();
    }

    public static GpbClient getInstance() {
        return instance;
    }

    // 供服务事件监听调用
    static void handleDeviceStat(GpbClient client, DeviceStatEvent dse) {
        client.dispatchDeviceStat(dse);
    }

    /**
     * 分发设备状态事件
     *
     * @param dse
     */
    private void dispatchDeviceStat(DeviceStatEvent dse) {
        Logger.info("gpb", "toDeviceStatEvent:dse=" + dse + "cloudDevStatListener=" + cloudDevStatListener);
        if (dse != null) {
            // Only type 2 events are forwarded; other types are dropped.
            switch (dse.getType()) {
                case 2: {
                    if (cloudDevStatListener != null) {
                        Logger.info("gpb", "Callback Device online status!!");
                        cloudDevStatListener.onDeviceStatus(dse.getDevId(), dse.getStatus());
                    }
                    break;
                }

            }
        }
    }

    /**
     * Only calls release on the service; it does nothing while no service is bound.
     */
    final void reconnectService() {
        if (gpbService != null) {
            gpbService.release();
        }
    }

    private void initAppInfo() {
        // 设置应用信息
        appInfo = new AppInfo();
        appInfo.setAppId("0");
        appInfo.setAppName("android");
        appContext = (AppManager.getInstance().getApplication().getApplicationContext());
        try {
            // If the package is not found, the app version stays unset.
            PackageInfo pif = appContext.getPackageManager().getPackageInfo(AppManager.getInstance().getPackageName(), 0);
            appInfo.setAppVer(pif.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String osVer = Build.VERSION.RELEASE;
        appInfo.setAppOsInfo(osVer);

        // 初始化服务监听器列表
        this.statListeners.clear();

        // 初始化服务配置
        serviceIntent = new Intent(appContext, GpbService.class);
    }

    public void setCloudDevStatListener(CloudDevStatListener cl) {
        this.cloudDevStatListener = cl;
    }

    /**
     * 分发私信消息
     *
     * @param msgEvt
     */
    public void dispatchMsgEvent(MsgEvent msgEvt) {
        // Only type 1 events are delivered, with the body cast to byte[].
        if (msgEvt != null && msgEvt.getType() == 1) {
            byte[] body = (byte[]) msgEvt.getBody();

            if (msgListener != null) {
                msgListener.onMessage(body, msgEvt.getDeviceId());
            }
        }


    }

    public void dispatchPushEvent(PushEvent pushEvt) {
        if (pushEvt != null) {
            if (pushListener != null) {
                // The session id is turned into a string by concatenation.
                pushListener.onPush(pushEvt.getBody(), pushEvt.getUserid(), pushEvt.getSessionId() + "");
            }
        }
    }

    public void dispatchStatEvent(StatEvent statEvt) {
        // Walking backwards keeps indexes valid after a removal: with three entries and entry 2
        // cleared, it is removed and entries 1 and 0 are still visited.
        for (int i = statListeners.size() - 1; i >= 0; i--) {
            StatListener l = statListeners.get(i).get();
            if (l == null) {
                statListeners.remove(i);
                continue;
            }

            l.onStatEvent(statEvt);
        }
    }

    /**
     * Delivers stored push messages only when a push listener exists, the status is 200 and
     * currentCount is positive. Example: nameCountInfo {"ezAppApp.PushMessage":3} with three
     * matching nodes, one of which fails to parse, yields a list of two strings and cnt 3. The
     * last flag is true only when restCount is -1.
     */
    public void dispatchOfflineReply(EzAppApp.OffLineMessageReply omr) {
        if (omr != null) {
            Logger.debug(logTag, "push msg : " + omr.toString() + "omr.getCurrentCount()=" + omr.getCurrentCount());
            if (pushListener != null) {
                if (omr.getStatus() != 200 || omr.getCurrentCount() <= 0) {
                    Logger.debug(logTag, "push msg :没有离线数据!");
                } else {
                    Type type = new TypeToken<Map<String, Integer>>() {
                    }.getType();
                    Map<String, Integer> result = new Gson().fromJson(omr.getNameCountInfo(), type);

                    // 读取错误
                    if (result == null) {
                        Logger.debug(logTag, "push msg :数据异常!");
                    } else {
                        Integer cnt = result.get("ezAppApp.PushMessage");
                        if (cnt != null && cnt != 0) {
                            ArrayList<String> list = new ArrayList<String>();
                            List<EzAppApp.OffLineMessageNode> nodes = omr.getOfflineMessagesList();
                            for (int i = 0; i < nodes.size(); i++) {
                                EzAppApp.OffLineMessageNode node = nodes.get(i);
                                if (node != null && node.getMessageName().equals("ezAppApp.PushMessage")) {
                                    // Nodes that fail to parse or decode are skipped instead of
                                    // ending the batch.
                                    try {
                                        EzAppApp.PushMessage pm = EzAppApp.PushMessage.parseFrom(node.getGpbMessage());
                                        list.add(new String(pm.getMessage().toByteArray(), "UTF-8"));
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }

                            // Nothing is delivered when no node yields a message, even if cnt is
                            // nonzero.
                            if (list.size() > 0) {
                                if (omr.getRestCount() == -1) {
                                    pushListener.onOfflinePush(list, cnt, true);
                                } else {
                                    pushListener.onOfflinePush(list, cnt, false);
                                }
                            }
                        } else {
                            Logger.debug(logTag, "没有push消息");
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds nothing when RefListUtils.indexOf already finds the listener, so duplicates are
     * avoided.
     */
    public void addStatListener(StatListener l) {
        int idx = RefListUtils.indexOf(statListeners, l);
        if (idx < 0) {
            statListeners.add(new SoftReference<StatListener>(l));
        }
    }

    public void setMsgListener(MsgListener l) {
        this.msgListener = l;
    }

    public void setPushListener(PushListener l) {
        this.pushListener = l;
    }

    /**
     * With a null callback nothing happens at all. Otherwise an unbound service reports 1004, and
     * a null username, or both password and autologPwd null, reports 1001; one of the two
     * passwords is enough. The login itself runs on a new GpbClient$1 thread.
     */
    public void login(String username, String password, String autologPwd, int autoLogin, GpbCallback<GpbMessage> listener) {
        if (listener != null) {
            if (gpbService != null) {
                if (username == null || (password == null && autologPwd == null)) {
                    listener.onResult(null, 1001, "username,password or autologPwd is null!");
                    return;
                }
            } else {
                listener.onResult(null, 1004, "gpbservice null!");
                return;
            }
            new GpbClient$1(this, username, password, autologPwd, autoLogin, listener).start();
        }

    }

    /**
     * Throws when no service is bound.
     */
    public void sendMessage(String target, boolean p2p, byte[] content) throws Exception {
        //发送私信消息
        if (gpbService == null) {
            throw new Exception("gpbservice服务未启动!");
        }
        gpbService.sendMessage(target, p2p, content);
    }

    public void subscribeTopics(List<String> topics, GpbCallback<GpbMessage> listener) {
        // Reports 1247 to the callback, if any, when no service is bound; unsubscribeTopics does
        // the same.
        if (gpbService != null) {
            gpbService.subscribe(topics, listener);
        } else {
            if (listener != null) {
                listener.onResult(null, 1247, "gpbservice服务未启动!");
            }
        }
    }

    public void bindGpbService() {
        // BIND_AUTO_CREATE starts the service if needed. gpbService is only set later in
        // onServiceConnected, so calls made right after binding can still see null.
        appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    final ServiceConnection serviceConnection = new GpbClient$3(this);

    /**
     * Type 11 events log and collect an error event for status 1215 or 1218, and 1215 also calls
     * reconnectService. Every type 11 and type 9 event is then passed to the status listeners, and
     * other types are dropped.
     */
    public void onStatEvent(StatEvent statEvt) {
        if (statEvt != null) {
            switch (statEvt.getType()) {
                case 11: {//服务错误事件
                    if (statEvt.getStatus() == 1215) {
                        Log.d(logTag, "断开重新登陆:");
                        EventCollector.collect("xmp-err", 1212, "GPB断开连接!");
                        reconnectService();
                    } else if (statEvt.getStatus() == 1218) {
                        Log.d(logTag, "被挤出登陆:");
                        EventCollector.collect("xmp-err", 1214, "账号被挤出!");

                    }
                    dispatchStatEvent(statEvt);
                    break;

                }
                case 9: {
                    dispatchStatEvent(statEvt);
                    break;
                }
            }
        }
    }

    /**
     * Removes the entry that RefListUtils.indexOf finds; unknown listeners are ignored.
     */
    public void removeStatListener(StatListener l) {
        if (statListeners != null) {
            int idx = RefListUtils.indexOf(statListeners, l);
            if (idx >= 0) {
                statListeners.remove(idx);
            }
        }
    }

    public void unsubscribeTopics(List<String> topics, GpbCallback<GpbMessage> listener) {
        if (gpbService != null) {
            gpbService.unsubscribe(topics, listener);
        } else {
            if (listener != null) {
                listener.onResult(null, 1247, "gpbservice服务未启动!");
            }
        }
    }

    /**
     * Disconnects the service and unbinds the ServiceConnection.
     */
    public void unbindGpbService() {
        // Does nothing when the service never connected; otherwise it disconnects, unbinds and
        // drops the reference.
        if (gpbService != null) {
            gpbService.disconnect();
            appContext.unbindService(serviceConnection);
            gpbService = null;
        }
    }

    /**
     * False while no service is bound.
     */
    public boolean isConnected() {
        if (gpbService != null) {
            return gpbService.isConnected();
        }

        return false;
    }
}
