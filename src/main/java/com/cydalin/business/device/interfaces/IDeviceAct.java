package com.cydalin.business.device.interfaces;

import com.cydalin.common.OnCallback;

/**
 * 设备基本动作，提供设备绑定，dynKey申请等操作
 */
public interface IDeviceAct {

    /**
     * 通过云端数据绑定该设备
     *
     * @param cb
     */
    void bind(OnCallback<Boolean> cb);

    /**
     * 本地请求dynKey
     *
     * @param cb
     */
    void genDynkey(OnCallback<String> cb);

}
