/*
 * Request for the user's family list carrying only the user token. newResPayload returns a fresh
 * FamilyListRes as the response type.
 */
package com.cydalin.spotmau.family.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

public class FamilyListReq extends JsonRequest { // 获取家庭列表
    private String user_token;

    public FamilyListReq(String user_token) {
        this.user_token = user_token;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new FamilyListRes();
    }

}
