/*
 * Request for the firmware version of a given type. newResPayload pairs it with
 * FirmwareVerResponse, whose version field holds the answer, and valid always returns 0.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * 获取固件版本的请求
 */

public class FirmwareVerRequest extends JsonRequest2 {
    public static final String TYPE_FOR_IPC = "firmware";
    /**
     * Same string as TYPE_FOR_IPC, so either constant produces the same request.
     */
    public static final String TYOE_FOR_CBOX = "firmware";
    // 请求参数
    public String type; //	string	设备固件类型
    /**
     * type is stored unchecked; null is kept as is.
     */
    public FirmwareVerRequest(String type) {
        this.type = type;
    }
    @Override
    public JsonPayload2 newResPayload() {
        return new FirmwareVerResponse();
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("FirmwareVerReqPayload [");
        sb.append("type=").append(type);
        sb.append("]");
        return sb.toString();
    }
}
