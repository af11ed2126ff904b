/*
 * Maps the exMsgType string of a server message to a fixed contact type with a display name and
 * two drawables. getType scans the constants in declaration order and compares keys with equals,
 * so a null key or one with different case is treated like any unknown key.
 */
package com.cydalin.ui.message.data;

import com.cydalin.spotmau.R;

/**
 * 消息联系人类型：key 为服务器消息的 exMsgType，name 为列表中显示的名称
 */
public enum Type {
    DEVICE("device", "Device messages", R.drawable.msg_type_device_icon, R.drawable.msg_contact_device_icon),
    MEMBER("member", "Member messages", R.drawable.msg_type_member_icon, R.drawable.msg_contact_member_icon),
    HOME("home", "Home messages", R.drawable.msg_type_home_icon, R.drawable.msg_contact_home_icon),
    SYS("sys", "System messages", R.drawable.msg_type_sys_icon, R.drawable.msg_contact_sys_icon),
    /**
     * The key must equal the server string exactly as spelled here, because getType does no other
     * matching.
     */
    CUSTOM("costomer", "Feedback", R.drawable.msg_type_feedback_icon, R.drawable.msg_contact_feedback_icon),
    AD("ad", "Promotions", R.drawable.msg_type_ad_icon, R.drawable.msg_contact_ad_icon);

    public final String key;

    /**
     * This field is separate from Enum.name(), which still returns the constant name, such as
     * CUSTOM.
     */
    public final String name;

    /**
     * 无设备/成员头像时消息的图标
     */
    public final int iconId;

    /**
     * 消息列表中联系人的图标
     */
    public final int iconId2;

    Type(String key, String name, int iconId, int iconId2) {
        this.key = key;
        this.name = name;
        this.iconId = iconId;
        this.iconId2 = iconId2;
    }

    /**
     * 由消息类型字符串得到类型，未知类型按系统消息处理
     */
    public static Type getType(String key) {
        for (Type type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return SYS;
    }
}
