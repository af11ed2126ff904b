/*
 * Payload holding the firmware version string returned for a FirmwareVerRequest, printed by
 * toString.
 */
package com.cydalin.spotmau.coredev.hal.attr;

import com.cydalin.common.json.JsonPayload2;

public class FirmwareVerResponse extends  JsonPayload2 {
    public String version;
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("FirmwareVerReqPayload [");
        sb.append("version=").append(version);
        sb.append("]");
        return sb.toString();
    }
}
