package com.cydalin.spotmau.dev.api;

import com.cydalin.spotmau.corecomponent.api.ServiceComponent;

/**
 * 组件管理，使用服务管理基本
 */

public interface DevModuleApi extends ServiceComponent {


}
