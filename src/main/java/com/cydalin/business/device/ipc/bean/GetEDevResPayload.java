/*
 * A response payload that carries a device id and a product id, and whose toString prints both for
 * logging.
 */
package com.cydalin.business.device.ipc.bean;

import com.cydalin.core.command.bean.ResPayload;

/**
 * 获取设备修改接口的实体类
 *
 */
public class GetEDevResPayload extends ResPayload {

    public String device_id;
    public int product_id;

    @Override
    public String toString() {
        return "GetEDevResPayload [device_id=" + device_id + ", product_id="
                + product_id + "]";
    }


}
