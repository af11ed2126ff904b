/*
 * Profile bean emitted unwrapped by getUserProfile, with contact fields and a list of linked
 * accounts, each of which has a host string.
 */
package com.cydalin.spotmau.user.bean;

import java.util.List;

public class UserProfile {
    public static final String SPOTMAU_WX = "wx";
    public static final String YW_WX = "smart_lock_wx";

    public String uid;
    public String name;
    public String gender;
    public String email;
    public String phone;
    public String avatar_url;
    public String created_at;
    public List<LinkedAccount> linked_accounts;

    /**
     * Non-static inner class, so each instance holds a reference to an enclosing UserProfile.
     */
    public class LinkedAccount {
        public String id;
        public String username;
        public String host;
    }
}
