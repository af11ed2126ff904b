/*
 * Holds one cloud user record as public fields: id, token, credentials, contact details, name and
 * avatar data.
 */
package com.cydalin.business.user.bean;

/**
 * A user as the cloud returns it.
 */
public class EUsr {

    public int user_id;
    public String user_token;
    public String password;
    public String email;
    public String phone;
    public String name;
    public String avatar;
    public String md5_file;

    @Override
    public String toString() {
        // toString leaves out the token, password, avatar and md5_file.
        return "EUsr [user_id=" + user_id + ", name=" + name + ", phone=" + phone + ", email=" + email + "]";
    }
}
