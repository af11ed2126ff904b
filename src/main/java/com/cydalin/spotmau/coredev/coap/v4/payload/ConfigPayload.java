/*
 * Device configuration request body with the int fields e, f, r and a. Responses are read as
 * ConfigResPayload so that sk is available, and valid() always returns 0.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 *  获取/更新设备配置，如设置访客授权码
 */
public class ConfigPayload extends JsonRequest2 {
    public int e;  //加密类型标志 <字段缺失或为0则表示不加密, 1表示ECDH加密>
    public int f; //  版本标志
    public int r; // 表示指定的错误尝试次数 <数据只允许为1，2，3或4; 字段缺失默认值为3>
    public int a; // 密码长度 1为4位，2为6位

    @Override
    public JsonPayload2 newResPayload() {
        return new ConfigResPayload();
    }

    @Override
    public int valid() {
        return 0;
    }
}
