/*
 * Heartbeat contract: beat sends one heartbeat, and HeartbeatListener receives either a success
 * for a device id or its result code.
 */
package com.cydalin.spotmau.coredev.devmgr.interfaces;

/**
 * 用于心跳监听的接口
 */
public interface Heartbeat {
    interface HeartbeatListener {
        void onHeartbeatResult(String uid, int localCode, boolean isLocal);

        /**
         * A heartbeat was answered with 200.
         */
        void onHeartbeatSuccess(String uid);
    }

    void beat();
}
