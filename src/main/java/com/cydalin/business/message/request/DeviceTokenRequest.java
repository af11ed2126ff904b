/*
 * Body of the token registration PUT in DeviceTokenApi; platform is preset to "android" and the
 * other fields come from the constructor.
 */
package com.cydalin.business.message.request;

import com.cydalin.common.json.JsonRequest;

/**
 * device_token	手机的token
 * push_platform	推送类型
 * device_type	手机的具体型号
 */

public class DeviceTokenRequest extends JsonRequest {

    /**
     * Not a constructor parameter, so every request carries "android" unless the field is
     * reassigned.
     */
    public String platform = "android";

    public String device_token;
    public String push_platform;
    public String device_type;
    public String develop_ident;
    public String version;

    public DeviceTokenRequest(String device_token, String push_platform, String device_type, String develop_ident, String version) {
        this.device_token = device_token;
        this.push_platform = push_platform;
        this.device_type = device_type;
        this.develop_ident = develop_ident;
        this.version = version;
    }

}
