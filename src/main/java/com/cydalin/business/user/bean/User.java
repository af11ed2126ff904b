package com.cydalin.business.user.bean;

/**
 * 用户信息类 (business layer): the signed-in user with the profile fields the user screens and
 * the user table keep, on top of the account fields of {@link com.cydalin.spotmau.user.bean.User}.
 */
public class User extends com.cydalin.spotmau.user.bean.User {

    public int sex;                       //性别
    public String birthday;               //生日
    public String star_sign;              //星座
    public String urgency_contact;        //紧急联系人
    public String urgency_contact_phone;  //紧急联系人电话
    public int education;                 //学历
    public int profession_id;             //职业
    public String wechat;                 //微信
    public String weibo;                  //微博
    public String hobby;                  //兴趣爱好
    public String address;                //住址
    public int is_married;                //是否已婚
    public String certification;          //证件
    public int exitType;                  //退出时的情况

    public User() {
    }

    public User(Long id) {
        super(id);
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setExitType(int exitType) {
        this.exitType = exitType;
    }
}
