/*
 * Device registration body: adds app version, platform, OS version, model, MAC, app identifier,
 * device type and IMEI to the LogoutRequest fields, and has replies parsed as AppIdResponse.
 */
package com.cydalin.main.model;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.spotmau.user.bean.LogoutRequest;

public class DeviceCreateRequest extends LogoutRequest {

    public String version;//APP的版本号
    public String platform;//平台
    public String os_version;//操作系统的版本号
    public String model;//手机型号
    public String mac;//MAC地址
    public String develop_ident;//APP的标识
    public String device_type;//设备类型
    public String imei;//IMEI号

    @Override
    public JsonPayload2 newResPayload() {
        return new AppIdResponse();
    }
}
