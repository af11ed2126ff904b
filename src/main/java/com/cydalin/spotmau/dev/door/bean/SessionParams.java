package com.cydalin.spotmau.dev.door.bean;

/**
 * Keep-alive of the lock session: time in seconds.
 */
public class SessionParams {
    public int time;
}
