package com.cydalin.spotmau.dev.api;

import com.cydalin.spotmau.coredev.api.DeviceComponent;

/**
 * 组件管理，使用服务管理基本
 */

public interface DevModuleApi extends DeviceComponent {


}
