/*
 * Body for listing the applications to one home. The constructor takes the token first, then the
 * home id, and with no setters both values stay fixed after construction.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class HomeApplyRequest extends JsonRequest {
    private int home_id;
    private String user_token;

    public HomeApplyRequest(String str, int i) {
        this.user_token = str;
        this.home_id = i;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new HomeApplysResult();
    }
}
