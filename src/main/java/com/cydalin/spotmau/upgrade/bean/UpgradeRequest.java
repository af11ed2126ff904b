/*
 * Request body for the upgrade check, filled by UpgradeManager. newResPayload names
 * UpgradeResponse as the payload type for the reply.
 */
package com.cydalin.spotmau.upgrade.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class UpgradeRequest extends JsonRequest {

    public String current_version;
    public String label;
    public int mode;
    public String app_id;
    public int is_test;     // 是否在线测试，0为否，1为是

    @Override
    public JsonPayload2 newResPayload() {
        return new UpgradeResponse();
    }
}
