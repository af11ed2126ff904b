/*
 * Reply envelope carrying one FamilyInfo in result, beside the status and msg inherited from
 * JsonResponse.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonResponse;

public class FamilyInfoResult extends JsonResponse {
    public FamilyInfo result;

    @Override
    public String toString() {
        return "FamilyInfoResult [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
