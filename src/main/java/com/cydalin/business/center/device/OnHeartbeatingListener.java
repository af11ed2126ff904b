/*
 * Heartbeat outcome callbacks; MonitorDevice passes isLocal true on failure.
 */
package com.cydalin.business.center.device;

public interface OnHeartbeatingListener {
    /**
     * 心跳成功
     */
    void onHeartbeatReceived(Monitorable monitor);

    /**
     * 心跳失败
     */
    void onHeartbeatFailed(Monitorable monitor, int errCode, boolean isLocal);
}
