/*
 * Request body for fetching an outlet's name and channels by device_id. newResPayload supplies
 * OutletInfoResponse as the reply type.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

/**
 * 从服务器获取插座信息
 */

public class OutletInfoRequest extends JsonRequest {

    public String[] params = {"name", "channels"};
    public String device_id;

    @Override
    public JsonPayload2 newResPayload() {
        return new OutletInfoResponse();
    }

}
