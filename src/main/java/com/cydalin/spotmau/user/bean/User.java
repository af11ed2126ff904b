/*
 * Account model used both by the network layer and by local storage: API calls decode into it, and
 * UserDbManager converts it to and from the EZUser row. It mixes server fields such as user_id and
 * user_token with local ones such as the row id and password, and its helper getters return plain
 * field values or values from TokenUtils.
 */
package com.cydalin.spotmau.user.bean;

import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.user.utils.TokenUtils;

/**
 * 类的用途 :用户信息类
 */
public class User {

    /**
     * id
     * 数据库的id
     */
    public Long id;
    /**
     * Server-side user id, separate from the local row id above; getUserId returns it unchanged.
     */
    public int user_id;
    /**
     * 用户token
     */
    public String user_token;

    /**
     * 用户名
     */
    public String phone; //手机号
    public String email; //邮箱
    public String name; //昵称
    public String avatar; //头像
    public String md5File; //文件
    public String md5_file; //文件

    /**
     * Filled from server replies, but getUsrAutoLogPwd does not read this field.
     */
    public String autolog_password;

    /**
     * Held as plain text in memory; UserDbManager encrypts it on save and decrypts it on load.
     */
    public String password;

    public boolean header_perm;
    public String full_id;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    /**
     * 将获取的user_id数据
     *
     * @return userId: int
     */
    public int getUserId() {
        return this.user_id;
    }

    /**
     * 返回自动登录密码
     *
     * @return String
     */
    public String getUsrAutoLogPwd() {
        // Reads from TokenUtils on every call instead of returning the autolog_password field, so
        // the two values can differ.
        return TokenUtils.getLoginPassword();
    }

    /**
     * 获取合适的用户名
     *
     * @return Strings
     */
    public String getValidUserName() {
        // Phone is returned whenever StringUtils.isEmpty rejects it; otherwise email is returned,
        // and the result is null when both are empty.
        if (!StringUtils.isEmpty(phone))
            return phone;
        if (!StringUtils.isEmpty(email))
            return email;
        return null;
    }

    @Override
    public String toString() {
        // Leaves out password and autolog_password.
        return "User{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", user_token='" + user_token + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", md5File='" + md5File + '\'' +
                ", md5_file='" + md5_file + '\'' +
                ", header_perm='" + header_perm + '\'' +
                ", full_id='" + full_id + '\'' +
                '}';
    }
}
