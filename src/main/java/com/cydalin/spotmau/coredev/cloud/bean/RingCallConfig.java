/*
 * Holds the list of user ids that answer a ring call; the getter returns the stored list itself,
 * so changes made by callers show here.
 */
package com.cydalin.spotmau.coredev.cloud.bean;

import java.util.List;

/**
 * 呼叫设置
 *
 */

public class RingCallConfig {

    /**
     * 接听用户id列表
     */
    private List<Integer> ring_call_users;


    public List<Integer> getRing_call_users() {
        return ring_call_users;
    }

    public void setRing_call_users(List<Integer> ring_call_users) {
        this.ring_call_users = ring_call_users;
    }
}
