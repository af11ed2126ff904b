/*
 * Body naming the user_id sent to getBaseInfo; newResPayload returns a new UserPayload.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest;

/**
 * 类的用途 : 获取用户信息请求对象
 */
public class UserInfoRequest extends JsonRequest {
    public int user_id;

    @Override
    public JsonPayload2 newResPayload() {
        return new UserPayload();
    }
}
