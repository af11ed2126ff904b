package com.cydalin.business.device.cbox.bean;

/**
 * A timer kept on the CBox (element of {@link CGetTimerListResPayload#timings}).
 */
public class TimerInfo {
}
