package com.cydalin.spotmau.dev.door.bean;

/**
 * One period of a periodic lock privilege; times are in seconds.
 */
public class AuthTimeBucket {
    public long begin_time;
    public long end_time;
    public Integer count;
    public boolean skip_holiday_valid;
    public java.util.ArrayList<Integer> week_valid;
}
