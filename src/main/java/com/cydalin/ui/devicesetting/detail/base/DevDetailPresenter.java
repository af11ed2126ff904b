/*
 * Contract a device detail model calls into: connection changes, CoAP packets and attribute
 * refreshes for its device, plus isReady and shouldStartListening, which decide whether the view
 * is attached and whether the model subscribes.
 */
package com.cydalin.ui.devicesetting.detail.base;

import app.base.MvpPresenter;
import com.cydalin.spotmau.coredev.coap.payload.CoapMessage;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;

public interface DevDetailPresenter<V> extends MvpPresenter<V> {
    /**设备未找到时返回false*/
    boolean isReady();
    void onDeviceStateChanged(DeviceConnectState deviceConnectState);
    void onCoapMessage(CoapMessage coapMessage);
    /**用来给view返回数据，然后更新ui**/
    void refreshData();

    /**是否监听数据变化**/
    boolean shouldStartListening();

}
