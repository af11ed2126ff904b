/*
 * MCU firmware-upgrade info payload with four integers (mfr, imt, cv and sts). It extends
 * JsonPayload2 directly, so it has no valid or response-type hooks.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

/**
 * MCU固件升级请求负载
 */

public class McuInfoReqPayload extends JsonPayload2 {

    public int mfr;

    public int imt;

    public int cv;

    public int sts;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Writes sts first, for example CMcuInfoReqPayload [sts=1, mfr=2, imt=3, cv=4].
        builder.append("CMcuInfoReqPayload [sts=");
        builder.append(sts);
        builder.append(", mfr=");
        builder.append(mfr);
        builder.append(", imt=");
        builder.append(imt);
        builder.append(", cv=");
        builder.append(cv);
        builder.append("]");
        return builder.toString();
    }
}
