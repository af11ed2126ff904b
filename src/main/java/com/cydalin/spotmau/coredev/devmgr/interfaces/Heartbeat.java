package com.cydalin.spotmau.coredev.devmgr.interfaces;

/**
 * 用于心跳监听的接口
 */
public interface Heartbeat {
    interface HeartbeatListener {
        void onHeartbeatResult(String uid, int localCode, boolean isLocal);

        /**
         * 远程心跳丢包
         */
        void onHeartbeatLost(String uid);
    }

    /**
     * HeartbeatMonitor skips the call unless canHeartbeat() allows it.
     */
    void beat();
}
