/*
 * Request that carries an expiry and a serial number; its reply is read into TokenRes.
 */
package com.cydalin.spotmau.coredev.coap.payload;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;
import com.cydalin.spotmau.coredev.coap.extend.CoapRequest;

public class ExpireReqPayload extends JsonRequest2{

    /**
     * Leaves seri_no and expire_time at 0.
     */
    public ExpireReqPayload(){
    }

    /**
     * Unboxes exp, so a null Short throws NullPointerException, and takes a fresh serial number
     * from the shared CoapRequest.idGenerator.
     */
    public ExpireReqPayload(Short exp){
        expire_time=exp;
        seri_no=CoapRequest.idGenerator.next();
    }

    public int seri_no;

    public short expire_time;

    @Override
    public int valid() {
        return 0;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new TokenRes();
    }
}
