/*
 * Request to change one privilege of a device, naming it by privilege_id with value OPEN or CLOSE;
 * newResPayload returns a bare JsonPayload2, so the reply has no typed fields.
 */
package com.cydalin.spotmau.coredev.cloud.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * 更新权限配置
 *
 */
public class PrivilegeUpdateReq extends JsonRequest2 {
    public static final String LOCK_PRIVILEGE_ID = "remote_unlock";

    public static final int OPEN = 1;

    public static final int CLOSE = 0;

    public String device_id;

    public String privilege_id;

    public int value;

    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }
}
