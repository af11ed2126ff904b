/*
 * Request asking the device to upgrade firmware of a given type, with an is_force flag.
 * UPGRADE_FORCE (1) and UPGRADE_NOT_FORCE (0) are the two defined flag values. The response is a
 * plain JsonPayload2 with no extra fields, and valid always returns 0.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

public class FirmUpgradeRequest extends JsonRequest2 {
    public static final String TYPE_FOR_IPC = "firmware";
    /**
     * Holds the same string as TYPE_FOR_IPC, so both choices send an identical type.
     */
    public static final String TYOE_FOR_CBOX = "firmware";
    public static final int UPGRADE_FORCE = 1; //升级包为强制升级的固件包
    public static final int UPGRADE_NOT_FORCE = 0; //升级 包不是强制升级的固件包
    // 请求参数
    public String type; //	string	设备固件类型
    public int is_force;	//：定义为1，表示升级包为强制升级的固件包；定义为0，则表示升级包不是强制升级的固件包
    /**
     * Neither argument is checked, so any int reaches is_force, not only the two constants.
     */
    public FirmUpgradeRequest(String type, int isForce) {
        this.type = type;
        this.is_force = isForce;
    }
    @Override
    public JsonPayload2 newResPayload() {
        return new JsonPayload2();
    }

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("FirmUpgradeReqPayload [");
        sb.append("type=").append(type);
        sb.append(", is_force=").append(is_force);
        sb.append("]");
        return sb.toString();
    }
}
