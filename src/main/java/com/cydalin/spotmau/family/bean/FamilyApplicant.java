package com.cydalin.spotmau.family.bean;

/**
 * A user who applied to join the current family; status "new" is still waiting for an audit.
 */
public class FamilyApplicant {
    public int user_id;
    public String username;
    public String phone;
    public String email;
    public String avatar;
    public String md5_file;
    public String status;

    @Override
    public String toString() {
        return "FamilyApplicant{user_id=" + user_id + ", username=" + username + ", status=" + status + '}';
    }
}
