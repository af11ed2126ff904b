package com.cydalin.core.device;

/**
 * Base of the settings a device keeps on the phone (stored as JSON in the device's extra data).
 */
public abstract class SettingData {
}
