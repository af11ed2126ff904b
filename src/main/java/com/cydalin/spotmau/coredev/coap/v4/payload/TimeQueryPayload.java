/*
 * Time sync body whose field time is written under the JSON key t. Being a boxed Integer, it can
 * be null, and valid() always returns 0.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.google.gson.annotations.SerializedName;
import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 *  登录/Ping 更新同步时间时使用
 */
public class TimeQueryPayload extends JsonRequest2 {
    @SerializedName("t")
    public Integer time; // 到目前为止的秒数(从epoch开始), 或者ping时的同步时间

    public TimeQueryPayload(Integer time) {
        this.time = time;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public int valid() {
        return 0;
    }
}
