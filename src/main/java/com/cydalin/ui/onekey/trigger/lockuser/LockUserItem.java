package com.cydalin.ui.onekey.trigger.lockuser;

/**
 * One selectable lock user. nickname and other start empty rather than null.
 */
public class LockUserItem {
    public String icon; //用户的头像

    public int lock_id; //门锁用户编号

    public int user_id; //绑定的app用户编号

    public String nickname = ""; //用户的昵称

    public String other = ""; //用户的其他信息

    public boolean isHead; //用户是不是群主
}
