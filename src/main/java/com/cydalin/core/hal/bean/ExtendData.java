package com.cydalin.core.hal.bean;

/**
 * Device data kept in the cloud beside the device (names, channel settings ...). Each product has its
 * own kind; Device.reqExtendData loads it.
 */
public interface ExtendData {
}
