/*
 * Reply with the integers sts, mfr, imt and nv, plus a boxed flg that can be null.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

public class McuFlagRes extends JsonPayload2 {
    public int sts;
    public int mfr;
    public int imt;
    public int nv;
    public Integer flg;
}
