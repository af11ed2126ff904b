/*
 * A service component that receives device events and readiness, binds a DeviceResolver per
 * integer type, and exposes a CloudApi as its state.
 */
package com.cydalin.spotmau.coredev.api;

import com.cydalin.spotmau.corecomponent.api.ServiceComponent;
import com.cydalin.spotmau.coredev.provider.api.CloudApi;

public interface DeviceNode extends ServiceComponent, DeviceEventListener, DeviceEventListener.Notifiable {
    /***
     * 绑定设备实体
     * */
    void bindDevice(int type, DeviceResolver deviceResolver);

    CloudApi getState();
}
