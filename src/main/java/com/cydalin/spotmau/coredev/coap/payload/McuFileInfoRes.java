/*
 * Reply that holds five integer fields: sts, mfr, imt, fsz and nv.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;

public class McuFileInfoRes extends JsonPayload2 {


    public int sts;
    public int mfr;
    public int imt;
    public int fsz;
    public int nv;


}
