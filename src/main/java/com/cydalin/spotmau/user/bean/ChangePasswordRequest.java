package com.cydalin.spotmau.user.bean;

import com.cydalin.common.json.JsonRequest;

/**
 * Changes the password from password to new_password.
 */
public class ChangePasswordRequest extends JsonRequest {
    public String password;
    public String new_password;
}
