package com.cydalin.spotmau.main.cloudconfig;

/**
 * One label/value pair of the app config list the cloud sends.
 */
public class CloudConfigEntry {
    public String label;
    public String value;
}
