package com.cydalin.spotmau.dev.door.bean;

/**
 * The app user bound to a lock privilege.
 */
public class BindingUserInfo {
    public Long id;
    public String phone;
    public String nick_name;
    public String avatar;

    @Override
    public String toString() {
        return "BindingUserInfo{id=" + id + ", phone=" + phone + ", nick_name=" + nick_name + ", avatar=" + avatar + '}';
    }
}
