/*
 * Response wrapper whose result field carries the fetched OutletInfo, which toString includes.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import com.cydalin.common.json.JsonResponse;

public class OutletInfoResponse extends JsonResponse {

    public OutletInfo result;

    @Override
    public String toString() {
        return "OutletGetInfRes{" +
                "result=" + result +
                '}';
    }
}
