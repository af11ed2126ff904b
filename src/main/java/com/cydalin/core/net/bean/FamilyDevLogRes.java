/*
 * Holder for the family log reply; all three fields are public and read directly, and toString
 * prints them together.
 */
package com.cydalin.core.net.bean;

import com.cydalin.business.family.bean.FamilyDevLog;

import java.util.List;

/**
 * Reply of the device / family log queries: {"status":..,"msg":..,"result":[logs]}.
 */
public class FamilyDevLogRes {
    public int status;
    public String msg;
    /**
     * Stays null unless something assigns it; the class creates no empty list.
     */
    public List<FamilyDevLog> result;

    @Override
    public String toString() {
        return "FamilyDevLogRes [status=" + status + ", msg=" + msg + ", result=" + result + "]";
    }
}
