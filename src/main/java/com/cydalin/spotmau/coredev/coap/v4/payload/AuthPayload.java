/*
 * Authorization request body with four boxed fields, so each one can be left null. Responses use
 * plain JsonPayload2, and valid() always returns 0.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 *  	授权用户使用设备
 */
public class AuthPayload extends JsonRequest2 {
    public Integer aid; // 如： 增强型设备这里是AES128后的paCode;
    public Integer ar; //  授权结果: 1 成功, 2 失败, 3 取消
    public Integer wt; // 用户无动作的等待时间
    public String ewp; // AES128保护的wifi密码, 逗号(,)分隔的加密ssid数组

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public int valid() {
        return 0;
    }
}
