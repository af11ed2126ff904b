/*
 * Reply to a user search: the inherited status and msg plus the result page, all printed by
 * toString.
 */
package com.cydalin.business.search.model;

import com.cydalin.common.json.JsonResponse;

public class SearchUserResponse extends JsonResponse {
    public SearchUserResult result;

    @Override
    public String toString() {
        return "{" +
                "status=" + status +
                ", result=" + result +
                ", msg='" + msg + '\'' +
                '}';
    }
}
