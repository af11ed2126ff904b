package com.cydalin.business.device.interfaces;

import com.cydalin.common.OnCallback;
import com.cydalin.core.coap.bean.CBindDevReqPayload;
import com.cydalin.core.command.CommondQueue;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.hal.bean.Device;

/**
 * 设备消息交互
 *
 */
public interface IDeviceMessaging {


    /**
     * 发送本地secure数据绑定设备
     *
     * @param device
     * @param cb
     */
    @Deprecated
    void bindDevice(Device device, OnCallback<String> cb);


    /**
     * 同bindDevice，主要是为了兼容之前调用的接口
     *
     * @param device
     * @param req
     * @param cb
     */
    @Deprecated
    void bindDevice(Device device, CBindDevReqPayload req, OnCallback<String> cb);


    /**
     * 设备状态
     *
     * @param device
     * @param cb
     */

    @Deprecated
    void queryDevState(Device device, OnCallback<String> cb);


    /**
     * 发送命令
     *
     * @param command
     */
    @Deprecated
    void sendCommond(Commond command);

    /**
     * 参数spec通过query_security的pos获取
     * 需要意识到，该command会发送给所有指定的device
     *
     * @param device
     * @param spec
     * @param cb
     */
    @Deprecated
    void requestSecureKey(Device device, short spec, OnCallback<String> cb);

    /**
     * 取消用户发出的所有指令
     *
     * @param flag
     */
    @Deprecated
    void cancelAll(Object flag);

    /**
     * 取消当前队列所有请求
     */
    @Deprecated
    void cancelAll(CommondQueue.CommondFilter filter);


}
