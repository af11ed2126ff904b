/*
 * Serializable holder for a user's id, name, email, phone, avatar and md5_file value. toString
 * lists every field and puts the string values in single quotes.
 */
package com.cydalin.business.user.bean;

import java.io.Serializable;

/**
 * 用户基本信息
 */
public class UserBaseInfo implements Serializable {

    public int user_id; // 用户ID
    public String name; // 用户名称
    public String email; // 邮箱
    public String phone; // 手机号
    public String avatar; // 头像
    public String md5_file;

    @Override
    public String toString() {
        return "UserBaseInfo{" +
                "user_id=" + user_id +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", avatar='" + avatar + '\'' +
                ", md5_file='" + md5_file + '\'' +
                '}';
    }
}
