package com.cydalin.spotmau.coredev.hal;

/**
 * Base of the local settings a device keeps with its stored record (serialized as JSON into the
 * device's extra data).
 */
public class HalSettingBase {
}
