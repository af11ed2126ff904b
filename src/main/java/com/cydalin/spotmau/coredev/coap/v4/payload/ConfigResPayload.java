/*
 * Response body for configuration requests, adding only sk to the JsonPayload2 base.
 */
package com.cydalin.spotmau.coredev.coap.v4.payload;

import com.cydalin.common.json.JsonPayload2;

public class ConfigResPayload extends JsonPayload2 {
    public String sk; // 使用password来加密session key生成的密文; <此字段仅在请求中包含非空"password"时才返回和使用>
}
