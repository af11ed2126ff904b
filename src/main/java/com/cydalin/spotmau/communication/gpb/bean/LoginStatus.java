package com.cydalin.spotmau.communication.gpb.bean;

/**
 * Login state of the GPB link.
 */
public enum LoginStatus {
    UnLogin,
    Logining,
    Logined
}
