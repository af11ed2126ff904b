/*
 * One member of a family. The class is Java-serializable, and the constructor sets only id, name,
 * role, phone and email. isFamilyHeader checks the role string ignoring case.
 * getFamilyNameWithPhone builds a label from the name plus either a masked phone or, failing that,
 * the email. pinyin, initial, dlockNum and isMsgSelect are set by callers after construction.
 */
package com.cydalin.spotmau.family.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class FamilyMemberInfo implements Serializable {
    /**
     * Serialized copies load only while this stays 1 and the fields stay compatible; a different
     * value makes old copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    public int user_id;
    public String name;
    public String avatar;
    public String md5_file;

    public String role;

    public String phone;
    public String email;

    public boolean header_perm;

    public String pinyin;
    public String initial;

    /**
     * Printed by toString alongside the other fields; nothing in this class sets it.
     */
    public int dlockNum;
    public boolean isMsgSelect;

    public static final String ROLE_FAMILY_HEADER = "family_head";

    public FamilyMemberInfo(int user_id, String name, String role, String phone, String email) {
        this.user_id = user_id;
        this.name = name;
        this.role = role;
        this.phone = phone;
        this.email = email;
    }

    public boolean isFamilyHeader() {
        return ROLE_FAMILY_HEADER.equalsIgnoreCase(this.role);
    }

    /**
     * Unlike FamilyInfo, a null or empty name is skipped, so the label may start directly with " (
     * ".
     */
    public String getFamilyNameWithPhone(){
        StringBuilder uname=new StringBuilder("");
        if(!TextUtils.isEmpty(name)){
            uname.append(name);
        }

        // The masking works as in FamilyInfo. For example, "12345678901" becomes "123****8901",
        // while a 5-character phone such as "12345" gets end = max(3, 1) = 3 and is shown
        // unmasked.
        if(!TextUtils.isEmpty(phone)&&phone.length()>=4){
            int end = Math.max(3, phone.length()-4);
            String hiddenChar = phone.subSequence(3,end).toString();
            StringBuilder hiddenStr=new StringBuilder();
            for(int i=0; i<hiddenChar.length();i++){
                hiddenStr.append("*");
            }
            String phoneStr=phone.substring(0,3)+hiddenStr.toString()+phone.substring(end);
            uname.append(" ( ").append(phoneStr).append(" )");
        }else if(!TextUtils.isEmpty(email)){
            uname.append(" ( ").append(email).append(" )");
        }

        return uname.toString();
    }

    @Override
    public String toString() {
        return "FamilyMemberInfo{" +
                "user_id=" + user_id +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", md5_file='" + md5_file + '\'' +
                ", role='" + role + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", header_perm=" + header_perm +
                ", pinyin='" + pinyin + '\'' +
                ", initial='" + initial + '\'' +
                ", dlockNum='" + dlockNum + '\'' +
                ", isMsgSelect='" + isMsgSelect + '\'' +
                '}';
    }
}
