package com.cydalin.core.net.bean;

import com.cydalin.business.family.bean.FamilyInfo;

import java.util.List;

/**
 * Reply of the home list and home search calls.
 */
public class FamilyInfoRes {
    public int status;
    public String msg;
    public List<FamilyInfo> result;

    @Override
    public String toString() {
        return "FamilyInfoRes [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
