package com.cydalin.spotmau.family.bean;

/**
 * An invite sent to a phone number that has no account yet.
 */
public class FamilyUnregisterInviteInfo {
    public String phone;
    public String nick_name;
    public String avatar;
    public int home_id;

    @Override
    public String toString() {
        return "FamilyUnregisterInviteInfo{phone=" + phone + ", nick_name=" + nick_name + '}';
    }
}
