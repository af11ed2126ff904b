package com.cydalin.spotmau.dev.ipc.bean;

/**
 * Value of a camera's "power_saving" attribute in a scene action: enable 1 turns power saving on
 * for time.
 */
public class PowerSavingBean {
    public int enable;
    public int time;
}
