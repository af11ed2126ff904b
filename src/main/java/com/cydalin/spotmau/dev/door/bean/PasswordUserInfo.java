package com.cydalin.spotmau.dev.door.bean;

import com.cydalin.common.json.JsonPayload2;
import com.cydalin.common.json.JsonRequest2;

/**
 * ctrl/add_user: adds a password user; pwd is the admin password, user_pwd the new user's password
 * and user_pwd_encry its encrypted form.
 */
public class PasswordUserInfo extends JsonRequest2 {
    public String pwd;
    public String user_pwd;
    public String user_pwd_encry;

    public PasswordUserInfo(String pwd, String userPwd, String userPwdEncry) {
        this.pwd = pwd;
        this.user_pwd = userPwd;
        this.user_pwd_encry = userPwdEncry;
    }

    @Override
    public JsonPayload2 newResPayload() {
        return new UserIdResult();
    }
}
