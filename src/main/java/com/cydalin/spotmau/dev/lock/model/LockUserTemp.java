/*
 * Holder for one lock user's privilege entry, used both in LockUserTempReq and in the privilege
 * PATCH reply.
 */
package com.cydalin.spotmau.dev.lock.model;

public class LockUserTemp {
    public int lock_privil_id;
    public String nick_name;
    public String avatar;
    /**
     * Boxed, so it can be null, and toString then prints 'null'.
     */
    public Integer user_id;
    public String phone;

    public LockUserTemp() {
    }

    @Override
    public String toString() {
        return "SmartDoorUserTemp{" +
                "lock_privil_id=" + lock_privil_id +
                ", nick_name='" + nick_name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", user_id='" + user_id + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
