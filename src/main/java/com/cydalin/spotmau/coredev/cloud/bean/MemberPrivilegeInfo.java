/*
 * Serializable record of one member's privileges on a device, with OPEN and CLOSE as the two
 * constants for a Privilege value.
 */
package com.cydalin.spotmau.coredev.cloud.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 权限信息
 */
public class MemberPrivilegeInfo implements Serializable {

    public static final String LOCK_PRIVILEGE_ID = "remote_unlock";

    public static final int OPEN = 1;

    public static final int CLOSE = 0;

    /**
     * 设备id
     */
    public String device_id;

    /**
     * 成员名称
     */
    public String name;

    public ArrayList<Privilege> privileges;

    /**
     * Privilege is a non-static inner class, so serializing one also serializes its enclosing
     * MemberPrivilegeInfo, and creating one needs an outer instance.
     */
    public class Privilege implements Serializable {
        public String id;

        public String name;

        public int value;
    }
}
