package com.cydalin.business.user.bean;

/**
 * 实名认证信息: real name, sex (1 male, 2 female), identity card number and photos, company and work card.
 */
public class UserCertInfo {

    public String user_token;
    public String real_name;
    public int sex;
    public String identity_card;
    public String identity_card_pic_a;
    public String identity_card_pic_b;
    public String company;
    public String work_card;

    @Override
    public String toString() {
        return "UserCertInfo [real_name=" + real_name + ", sex=" + sex + ", company=" + company + "]";
    }
}
