/*
 * Pairs a user id with a role code for a zone. Role 1 reads as manager, role 10 as member, and any
 * other value is neither.
 */
package com.cydalin.spotmau.zone.bean;

import com.cydalin.common.ControllableItem;

public class ZoneBindUser implements ControllableItem {
    public int id;

    public int role;

    public ZoneBindUser(int id, int role) {
        this.id = id;
        this.role = role;
    }

    public boolean isManager() {
        return role == 1;
    }

    public boolean isMember() {
        return role == 10;
    }

    @Override
    public String toString() {
        return "GroupBindUser{" +
                "id=" + id +
                ", role=" + role +
                '}';
    }
}
