package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

/**
 * Reply carrying a user: login, password reset and user info.
 */
public class UserPayload extends JsonResponse {
    public User result;

    @Override
    public String toString() {
        return "UserPayload [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
