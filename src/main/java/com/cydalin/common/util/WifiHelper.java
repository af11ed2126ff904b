package com.cydalin.common.util;

/**
 * Holder for the wifi scan screen; the wifi facts themselves come from NetworkUtils.
 */
public class WifiHelper {

    public WifiHelper() {
    }
}
