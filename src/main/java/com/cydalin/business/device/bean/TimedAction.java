/*
 * Plain holder that pairs an integer action with an integer time; both are public and default to
 * zero.
 */
package com.cydalin.business.device.bean;

public class TimedAction {
    public static final String TAG = "a";

    public int action;

    public int time;

    public TimedAction() {
    }

    public TimedAction(int action, int time) {
        this.action = action;
        this.time = time;
    }
}
