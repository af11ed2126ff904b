/*
 * Response envelope whose result holds only autolog_password.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonResponse;

public class ModifyPasswordResponse extends JsonResponse {
    public ModifyPasswordResult result;
    public static class ModifyPasswordResult {
        public String autolog_password;
    }
}
