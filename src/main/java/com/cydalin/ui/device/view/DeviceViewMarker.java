package com.cydalin.ui.device.view;

/**
 * 设备接口
 */

public interface DeviceViewMarker {

}
