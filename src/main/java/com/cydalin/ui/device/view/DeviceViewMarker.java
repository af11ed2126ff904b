/*
 * Contract for device views to show progress status or go offline.
 */
package com.cydalin.ui.device.view;

/**
 * 设备接口
 */

public interface DeviceViewMarker {

    void updateStatus(int progress);

    void setOffline();
}
