/*
 * Wraps an EMutilUpgradeInfo result together with an int status and a msg string.
 */
package com.cydalin.core.cloudapi.bean;

public class EMutilUpgradeInfoInternal {
    public int status;
    public String msg;
    public EMutilUpgradeInfo result;
    @Override
    public String toString() {
        return "EMutilUpgradeInfoInternal [status=" + status + ", msg=" + msg
                + ", result=" + result + "]";
    }
}
