/*
 * MCU firmware-upgrade package payload with six integer fields (sts, mfr, imt, nv, oft and len).
 * Like McuInfoReqPayload, it extends JsonPayload2 directly and has no request hooks.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

/**
 * MCU固件升级数据包负载
 */

public class McuPkgReqPayload extends JsonPayload2 {
    public int sts;
    public int mfr;
    public int imt;
    public int nv;
    public int oft;
    public int len;


    @Override
    public String toString() {
        // Lists the fields in declaration order, for example CMcuPkgReqPayload[sts=0, mfr=1,
        // imt=2, nv=3, oft=0, len=512].
        StringBuilder builder = new StringBuilder();
        builder.append("CMcuPkgReqPayload");
        builder.append("[sts=");
        builder.append(sts);
        builder.append(", mfr=");
        builder.append(mfr);
        builder.append(", imt=");
        builder.append(imt);
        builder.append(", nv=");
        builder.append(nv);
        builder.append(", oft=");
        builder.append(oft);
        builder.append(", len=");
        builder.append(len);
        builder.append("]");
        return builder.toString();
    }
}
