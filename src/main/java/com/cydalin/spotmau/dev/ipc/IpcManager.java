/*
 * Process-wide singleton that coordinates IPC devices. It owns a Handler on its own HandlerThread
 * for posted work, including the speak helper's tasks, and listens to DeviceCenter for device
 * removal, device state and connection changes. When a device becomes remotely connected it starts
 * recording. On disconnect or removal it stops the device and resets its renderer, status, mode
 * and playback, and a removed device is also dropped as the current camera. init() must run before
 * post, postDelayed, removeCallbacks or getSpeakHelper, because all of them use the handler it
 * creates.
 */
package com.cydalin.spotmau.dev.ipc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.callback.CoapListener;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.IpcSpDeviceV3;
import com.cydalin.spotmau.main.BaseManager;

import java.util.List;

/**
 * <b>消息central：</b><br>
 * 1.用于管理ipc设备列表<br>
 * 2.用于处理相关业务逻辑<br>
 */
public class IpcManager extends BaseManager implements IDeviceSourceOperation.DeviceRemovedListener,
        MonitorHost.ConnectStateListener, IDeviceSourceOperation.DeviceStateListener {
    private static final String TAG = "WsIPCCore";
    //操作句柄
    private Handler handler;
    //当前选择的摄影机
    private BaseIPC currentIpc = null;
    //speaker辅助类
    private RemoteSpeakHelper speakHelper;

    public static IpcManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 添加异步任务
     *
     * @param request
     * @param latencyMills
     */
    public void postDelayed(Runnable request, long latencyMills) {
        // Null tasks and negative delays are dropped silently rather than posted.
        if (request == null || latencyMills < 0) return;

        handler.postDelayed(request, latencyMills);
    }

    /**
     * 抛送异步工作
     * @param request
     */
    public void post(Runnable request) {
        if (request == null) return;
        handler.post(request);
    }

    /**
     * 初始化工作线程并注册监听
     */
    public void init() {
        // Each call starts another worker thread and registers this manager with DeviceCenter
        // again.
        HandlerThread thread = new HandlerThread("WsIPCCore");
        thread.start();
        handler = new Handler(thread.getLooper());
        DeviceCenter.getInstance().addOperationListener(this);
        DeviceCenter.getInstance().addDeviceStateListener(this);
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);

    }

    private IpcManager() {
    }

    /**
     * 移除异步任务
     *
     * @param delayedTask
     */
    public void removeCallbacks(Runnable delayedTask) {
        if (delayedTask == null) return;
        handler.removeCallbacks(delayedTask);
    }

    @Override
    public void onDeviceRemoved(DeviceBase device) {
        // Undoes onDeviceStateChanged: the player is detached from CoAP results and realtime state
        // updates.
        if (device instanceof IPCPlayer) {
            CoapManager.getInstance().removeListener((CoapListener.ResultHandler) device);
            DeviceCenter.getInstance().removeOnRealtimeStateListener((IPCPlayer) device);
        }
        // Any BaseIPC has its session stopped and is then put back to idle by resetIpc.
        if (device instanceof BaseIPC) {
            SpLogger.logDebug(TAG, "removed ipc#" + device.id);
            BaseIPC ipc = (BaseIPC) device;
            //停止spc
            ipc.stop();
            resetIpc(ipc);
        }

        //如果当前摄影机为此
        if (currentIpc == device) {
            // The selection is cleared whenever the removed device is the current one, even if it
            // is not a BaseIPC.
            currentIpc = null;
        }
    }

    /**
     * 断开连接
     */
    public void disconnectAll() {
        SpLogger.logDebug(TAG, "disconnect all ipc");

        // A null device list means nothing to disconnect; otherwise each IPC is stopped and reset,
        // and the current selection is dropped if it is in the list.
        List<DeviceBase> deviceList = DeviceCenter.getInstance().getDevicesByClass(BaseIPC.class);
        if (deviceList == null) return;
        for (DeviceBase ipc : deviceList) {
            if (ipc instanceof BaseIPC) {
                BaseIPC spDeviceV3 = (BaseIPC) ipc;
                //停止
                spDeviceV3.stop();
                resetIpc(spDeviceV3);
            }
            //如果当前摄影机为此
            if (currentIpc == ipc) {
                currentIpc = null;
            }
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceBase device) {
        if (device instanceof IPCPlayer) {
            // Each state change registers the player again for CoAP results and realtime state;
            // removal happens in onDeviceRemoved.
            CoapManager.getInstance().addListener((CoapListener.ResultHandler) device);
            DeviceCenter.getInstance().addOnRealtimeStateListener((MonitorHost.NamedAttributeListener) device);
        }
    }

    /**
     * 重新设置ipc设备
     *
     * @param ipc
     */
    public void resetIpc(BaseIPC ipc) {
        // Detaches the renderer, marks the device Idle with PlayMode None, and only then stops
        // playback.
        ipc.setRenderer(null);
        ipc.setPlayStatus(PlayStatus.Idle);
        ipc.playMode = BaseIPC.PlayMode.None;
        ipc.stopPlayback();
    }

    /**
     * 接收conn state
     *
     * @param sender monitor
     * @param state  state
     * @param mac    mac
     * @param type   type
     */
    @Override
    public void onConnectState(DeviceMonitor sender, DeviceConnectState state,
                               String mac, Querying.QueryResultType type) {
        // A null sender is ignored, and only monitors whose device is a BaseIPC are handled.
        if (sender == null) return;
        if (sender.device instanceof BaseIPC) {
            SpLogger.logDebug(TAG, "con changed ipc#" + sender.device.id + " -remote=" + sender.device.isRemoteConnected());
            BaseIPC ipc = (BaseIPC) sender.device;

            //如果可远程连接 -开启视频渲染
            if (ipc.isRemoteConnected()) {
                // Recording starts as soon as a remote link exists; losing it disconnects with
                // argument 0 and resets the device.
                ipc.startRecord();
            } else {
                ipc.disconnect(0);
                resetIpc(ipc);
            }
        }
    }

    public RemoteSpeakHelper getSpeakHelper() {
        // Created lazily with the manager's handler; if init() has not run, the handler is null
        // and the helper's constructor throws NullPointerException.
        if (speakHelper == null) {
            speakHelper = new RemoteSpeakHelper(handler);
        }
        return speakHelper;
    }

    /**
     * 判断是否为摄影机设备 ----包括门铃设备
     *
     * @param device
     * @return
     */
    public static boolean isMonitorDevice(DeviceBase device) {
        // True only for an IPCPlayer whose session exists and carries a non-empty deviceId; any
        // other device gives false.
        if (device instanceof IPCPlayer) {
            IPCPlayer player = (IPCPlayer) device;
            return hasUid(player);
        }
        return false;
    }

    private static boolean hasUid(IPCPlayer player) {
        IpcSpcChannel session = player.session;
        return session != null && !TextUtils.isEmpty(session.deviceId);
    }

    /**
     * 创建ipc播放器
     *
     * @param ipc     设备
     * @param context context
     * @return
     */
    public static com.cydalin.spotmau.dev.ipc.listener.IPCPlayer createPlayer(BaseIPC ipc, Context context) {
        com.cydalin.spotmau.dev.ipc.listener.IPCPlayer ipcPlayer = null;
        // IpcSpDeviceV3 is tested first and gets a RemoteMediaPlayer that is already playing,
        // other IPCPlayer devices get SPMonitor, and any other device gives null. The application
        // context keeps the player from holding a shorter-lived context.
        if (ipc instanceof IpcSpDeviceV3) {
            RemoteMediaPlayer player = new RemoteMediaPlayer(context.getApplicationContext());
            player.play();
            ipcPlayer = player;
        } else if (ipc instanceof IPCPlayer) {
            ipcPlayer = new SPMonitor(context.getApplicationContext());
        }
        return ipcPlayer;
    }

    /**
     * 创建媒体播放器
     *
     * @param ipc
     * @param context
     * @return
     */
    public static com.cydalin.spotmau.dev.ipc.listener.IPCPlayer createMediaPlayer(BaseIPC ipc, Context context) {
        RemoteMediaPlayer mediaPlayer = null;
        // Returns null for anything that is not an IPCPlayer; otherwise the player is returned
        // already playing.
        if (ipc instanceof IPCPlayer) {
            mediaPlayer = new RemoteMediaPlayer(context.getApplicationContext());
            mediaPlayer.play();
        }
        return mediaPlayer;
    }

    /**
     * The holder class creates the instance on first use of getInstance, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final IpcManager INSTANCE = new IpcManager();
    }
}
