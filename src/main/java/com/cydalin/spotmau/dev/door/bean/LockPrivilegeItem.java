package com.cydalin.spotmau.dev.door.bean;

/**
 * One lock privilege in a LockPrivilegeRequest, and one entry of the reply map (keyed by the
 * privilege id). A registered user is referenced by user_id, anyone else by phone.
 */
public class LockPrivilegeItem {
    public int lock_privil_id;
    public Integer user_id;
    public String phone;
    public String nick_name;
    public String avatar;
}
