/*
 * Reply envelope of a family search, carrying a single FamilySearchInfo in result next to status
 * and msg.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonResponse;

public class SearchHomeResult extends JsonResponse {
    public FamilySearchInfo result;

    @Override
    public String toString() {
        return "SearchHomeResult [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
