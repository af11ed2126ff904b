/*
 * Holds a user's account and profile values, including the login token and avatar data, for
 * EZUserDao; it only stores and returns them.
 */
package com.cydalin.spotmau.db.bean;

public class EZUser {
    /**
     * id is a nullable Long that is separate from user_id, which is a primitive int defaulting to
     * 0, and from full_id, which is text.
     */
    private Long id;
    private int user_id;
    private String user_token;
    private String phone;
    private String email;
    private String password;
    private String name;
    private String avatar;
    private String md5File;//用于保存上次保存头像的md5
    private String pwdStatus;//密码状态
    /**
     * headerPerm is a boxed Integer, so "unknown" can be kept as null; unboxing it to int when it
     * is null throws NullPointerException.
     */
    private Integer headerPerm;
    private String full_id;//用户ID

    /**
     * The parameters follow the field order one for one; several adjacent Strings (phone, email,
     * password, name) can be swapped without any compile error.
     */
    public EZUser(Long id, int user_id, String user_token, String phone,
            String email, String password, String name, String avatar,
            String md5File, String pwdStatus, Integer headerPerm, String full_id) {
        this.id = id;
        this.user_id = user_id;
        this.user_token = user_token;
        this.phone = phone;
        this.email = email;
        this.password = password;
        this.name = name;
        this.avatar = avatar;
        this.md5File = md5File;
        this.pwdStatus = pwdStatus;
        this.headerPerm = headerPerm;
        this.full_id = full_id;
    }
    /**
     * Leaves every reference field null and user_id at 0.
     */
    public EZUser() {
    }
    public String getAvatar() {
        return this.avatar;
    }
    public String getEmail() {
        return this.email;
    }
    public String getFull_id() {
        return this.full_id;
    }
    public Integer getHeaderPerm() {
        return this.headerPerm;
    }
    public Long getId() {
        return this.id;
    }
    public String getMd5File() {
        return this.md5File;
    }
    public String getName() {
        return this.name;
    }
    public String getPassword() {
        return this.password;
    }
    public String getPhone() {
        return this.phone;
    }
    public String getPwdStatus() {
        return this.pwdStatus;
    }
    public int getUser_id() {
        return this.user_id;
    }
    public String getUser_token() {
        return this.user_token;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setFull_id(String full_id) {
        this.full_id = full_id;
    }
    public void setHeaderPerm(Integer headerPerm) {
        this.headerPerm = headerPerm;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setMd5File(String md5File) {
        this.md5File = md5File;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setPwdStatus(String pwdStatus) {
        this.pwdStatus = pwdStatus;
    }
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
}
