package com.cydalin.core.net.bean;

import com.cydalin.business.family.bean.FamilyMemberInfo;

import java.util.List;

/**
 * Reply of the home member and black list calls.
 */
public class FamilyUserInfoRes {
    public int status;
    public String msg;
    public List<FamilyMemberInfo> result;

    @Override
    public String toString() {
        return "FamilyUserInfoRes [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
