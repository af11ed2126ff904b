/*
 * Response payload reporting a door sensor's switch state, signal, security mode and battery.
 * isSecurityOn() is true only when security equals SECURITY_ON (2), so 1 or any other value counts
 * as off.
 */
package com.cydalin.business.device.door.bean;

import com.cydalin.core.command.bean.ResPayload;

public class DoorStatusResPayload extends ResPayload{

    public final static int SECURITY_OFF = 1;
    public final static int SECURITY_ON = 2;

    public int switch_state;
    public int signal;
    public int security;
    public int battery;

    /**
     * 是否开启防盗
     * */
    public boolean isSecurityOn(){
        return security == SECURITY_ON;
    }

    @Override
    public String toString() {
        return "DoorStatusResPayload [switch_state=" + switch_state
                + ", signal=" + signal + ", security=" + security
                + ", battery=" + battery + "]";
    }

}
