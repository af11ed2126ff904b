/*
 * Reply to DeviceUpgradeLogReq holding msg, status and a DeviceUpgradeList; toString prints only
 * result.
 */
package com.cydalin.spotmau.coredev.cloud.bean;

import com.cydalin.common.json.JsonPayload2;

/**
 * 设备升级历史响应  逐条翻页和按天翻页 如果是逐条翻页，必须要携带任意一个表示时间的参数
 */
public class DeviceUpgradeLogRes  extends JsonPayload2 {
    public String msg;
    public int status;
    public DeviceUpgradeList result;

    @Override
    public String toString() {
        return "DeviceUpgradeLogRespayload:"+"result="+result;
    }

}
