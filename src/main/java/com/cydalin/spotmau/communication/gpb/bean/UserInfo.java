/*
 * User profile parsed from JSON, with public snake_case fields that include the login token and
 * auto-login password.
 */
package com.cydalin.spotmau.communication.gpb.bean;

import android.text.TextUtils;

import com.cydalin.common.util.JsonUtils;

public class UserInfo {

    public int user_id;
    public String name;
    public String email;
    public String phone;
    public String avatar;

    public String md5_file;
    public boolean header_perm;

    public String user_token;

    public String full_id;

    public String autolog_password;

    /**
     * Returns null for a null or empty string without calling the parser; any other input goes to
     * JsonUtils.fromJson2.
     */
    public static UserInfo fromJson(String jsonString ){
        if(TextUtils.isEmpty(jsonString)){
            return null;
        }
        return JsonUtils.fromJson2(jsonString,UserInfo.class);
    }

    @Override
    public String toString() {
        // Prints every field except user_token and autolog_password, so those two stay out of any
        // log line built from this.
        return "UserInfo{" +
                "user_id=" + user_id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", avatar='" + avatar + '\'' +
                ", md5_file='" + md5_file + '\'' +
                ", header_perm=" + header_perm +
                ", full_id='" + full_id + '\'' +
                '}';
    }
}
