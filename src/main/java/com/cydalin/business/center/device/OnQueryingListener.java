/*
 * Query outcome callbacks; MonitorDevice reports a 200 with null data through onQueryFailed.
 */
package com.cydalin.business.center.device;

public interface OnQueryingListener {
    /**
     * 获取设备查询响应数据
     */
    void onQueryResponseReceived(Monitorable monitor, String data, boolean isLan);

    void onQueryFailed(Monitorable monitor, int errCode, boolean isLocal);
}
