package com.cydalin.spotmau.settings.bean;

/**
 * Networks a camera may stream over: All also allows mobile data, Wifi only Wi-Fi.
 */
public enum NetType {
    All,
    Wifi
}
