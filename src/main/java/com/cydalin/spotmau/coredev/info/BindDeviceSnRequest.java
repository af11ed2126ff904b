/*
 * JsonRequest with public fields user_token, device_id and dev_sn, plus a constant TAG.
 */
package com.cydalin.spotmau.coredev.info;

import com.cydalin.common.json.JsonRequest;

public class BindDeviceSnRequest extends JsonRequest {
    public static final String TAG = "c";
    public String user_token;
    public String device_id;
    public String dev_sn;
}
