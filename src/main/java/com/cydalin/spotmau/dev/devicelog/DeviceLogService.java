package com.cydalin.spotmau.dev.devicelog;

import com.cydalin.spotmau.coredev.api.DeviceComponent;

/**
 * 描述：设备日志功能模块接口描述
 */
public interface DeviceLogService extends DeviceComponent {
}
