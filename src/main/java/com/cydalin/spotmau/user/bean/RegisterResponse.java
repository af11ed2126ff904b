/*
 * Registration reply envelope; its nested RegisterResult is the type UserApi.register emits inside
 * ApiResponse.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

/**
 * 类的用途 : 注册回应的结果
 */
public class RegisterResponse extends JsonResponse {


    public RegisterResult result;

    public static class RegisterResult {
        public int user_id;
        public String user_token;
        public boolean header_perm;
        public String autolog_password;
    }
}
