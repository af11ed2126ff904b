/*
 * Display record for one user of a zone, with name, phone, email, avatar and user id.
 */
package com.cydalin.spotmau.zone.bean;

import com.cydalin.common.util.StringUtils;

public class ZoneMember {
    public int zoneId;
    /**
     * 名称
     */
    public String name;
    /**
     * 手机号
     */
    public String phone;

    /**
     * 邮箱
     */
    public String email;

    /**
     * 头像
     */
    public String avatar;

    public int userId;

    public ZoneMember(int zoneId, String name, String phone, String email, String avatar, int userId) {
        this.zoneId = zoneId;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.avatar = avatar;
        this.userId = userId;
    }

    /**
     * Prefers the phone number and falls back to email when the phone is empty, so the result is
     * null or empty when both are.
     */
    public String getContact() {
        return StringUtils.isEmpty(phone) ? email : phone;
    }
}
