/*
 * Reply created by GetSwitcherInfReq.newResPayload, carrying the SwitcherInf result that toString
 * shows.
 */
package com.cydalin.spotmau.dev.switcher2;

import com.cydalin.common.json.JsonResponse;

public class GetSwitcherInfRes extends JsonResponse {
    public SwitcherInf result;

    @Override
    public String toString() {
        return "GetSwitcherInfRes{" +
                "result=" + result +
                '}';
    }
}
