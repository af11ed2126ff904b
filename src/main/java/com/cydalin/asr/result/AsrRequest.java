/*
 * Request body whose single field, userparams, is created eagerly so callers can set its fields
 * without a null check.
 */
package com.cydalin.asr.result;

public class AsrRequest {

    public UserParams userparams = new UserParams();

    public class UserParams {

        public Integer home_id;

        public String device_id;

        public String access_token;

        public String auth_sign;

        public String context;
    }


}
