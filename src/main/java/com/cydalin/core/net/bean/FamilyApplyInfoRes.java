package com.cydalin.core.net.bean;

import com.cydalin.business.family.bean.FamilyApplyInfo;

import java.util.List;

/**
 * Reply of the join-request lists (of a home, or of the user).
 */
public class FamilyApplyInfoRes {
    public int status;
    public String msg;
    public List<FamilyApplyInfo> result;

    @Override
    public String toString() {
        return "FamilyApplyInfoRes [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
