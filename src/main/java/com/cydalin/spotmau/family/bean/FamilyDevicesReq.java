/*
 * Request for one home's device list, carrying the user token and the home id. newResPayload
 * returns a fresh DeviceListRes as the response type.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class FamilyDevicesReq extends JsonRequest { // 获取设备列表
    private String user_token;
    private int home_id;


    public FamilyDevicesReq(String user_token, int home_id) {
        this.user_token = user_token;
        this.home_id = home_id;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new DeviceListRes();
    }
}
