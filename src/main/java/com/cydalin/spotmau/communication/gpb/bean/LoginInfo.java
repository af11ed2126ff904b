/*
 * Mutable holder for login data: username, password, an optional auto-login password and an expiry
 * value set at construction, plus userId and fullId filled in later through setters.
 */
package com.cydalin.spotmau.communication.gpb.bean;

/**
 * Gpb登陆信息
 */
public class LoginInfo {

    /**
     * Reads as "0", not null, until setUserId is called.
     */
    private String userId = "0";

    /**
     * Stays null until setFullId is called; no constructor sets it.
     */
    private String fullId;

    private String userName;

    private String passWord;

    private String autologPwd;

    /**
     * Stored as given; no unit or range is checked here.
     */
    private int expiredTime;

    /**
     * This form leaves autologPwd null; the four-argument constructor also sets it.
     */
    public LoginInfo(String userName, String passWord, int expiredTime) {
        this.userName = userName;
        this.passWord = passWord;
        this.expiredTime = expiredTime;
    }

    public LoginInfo(String userName, String passWord, String autologPwd, int expiredTime) {
        this.userName = userName;
        this.passWord = passWord;
        this.autologPwd = autologPwd;
        this.expiredTime = expiredTime;
    }

    public String getAutologPwd() {
        return autologPwd;
    }

    public int getExpiredTime() {
        return expiredTime;
    }

    public String getFullId() {
        return fullId;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setAutologPwd(String autologPwd) {
        this.autologPwd = autologPwd;
    }

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setFullId(String fullId) {
        this.fullId = fullId;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
