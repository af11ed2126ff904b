/*
 * Declares the core of the P2P camera link: set up with a P2P callback and settings, connect with
 * an asynchronous boolean result, disconnect, check whether a connection exists, grab a screenshot
 * through a capture callback and ask for the current status to be announced again.
 */
package com.cydalin.business.device.ipc.interfaces;

import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PInterface.IP2P;
import com.p2p.core.P2PInterface.ISetting;
import com.cydalin.common.OnCallback;

/**
 * yoosee核心
 */
public interface IYooseeIPCCore {

    /**
     * Action string shared by code that announces updated captures and code that listens for them,
     * so both sides must use this exact value.
     */
    String ACTION_IPC_CAPTURE_UPDATED = "com.cydalin.spotmau.IPC.CaptureUpdated";

    /**
     * 初始化p2p
     *
     * @param p2PCallBack
     */
    void p2pInit(IP2P p2PCallBack, ISetting setting);

    /**
     * 连接
     */
    void p2pConnect(OnCallback<Boolean> callback);

    /**
     * 断开p2p连接
     */
    void p2pDisconnect();

    /**
     * 是否已经连接p2p
     * @return
     */
    boolean isP2PConnected();

    /**
     * 获取截图
     *
     * @param iCapture
     */
    void captureSceen(MediaPlayer.ICapture iCapture);

    /**
     * 请求按照当前同步状态通知状态
     */
    void reqUpdateAllStatus();
}
