/*
 * Request payload for paging a device's upgrade history, either entry by entry from time_point
 * with compare, or by date, with limit entries per page; newResPayload makes the reply decode as
 * DeviceUpgradeLogRes.
 */
package com.cydalin.spotmau.coredev.cloud.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * 设备升级历史请求  逐条翻页和按天翻页 如果是逐条翻页，必须要携带任意一个表示时间的参数
 */
public class DeviceUpgradeLogReq extends JsonRequest2 {
    public String user_token;
    public String device_id;
    public String time_point;  //|1|:Get --时间戳:1970至今的毫秒数   
    public String compare;     //|2|:GetLeft --比较方式:[gt/lt]  
    public int    limit;       //|3|:Post --每页显示条目
    public String date;        //|4|:Post --按天 必须/xx/xx

    @Override
    public JsonPayload2 newResPayload() {
        return new DeviceUpgradeLogRes();
    }

    @Override
    public String toString() {
        return "DeviceUpgradeLogReqpayload:"+"user_token="+user_token+" device_id="+device_id+" time_point="+time_point+" compare="+compare+" limit="+limit+" date="+date;
    }

    /**
     * valid() performs no field checks and returns 0.
     */
    @Override
    public int valid() {
        return 0;
    }

}
