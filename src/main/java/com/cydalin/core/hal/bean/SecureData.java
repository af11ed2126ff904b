package com.cydalin.core.hal.bean;

/**
 * Device credentials kept in the cloud (camera id and password ...). Each product has its own kind;
 * Device.reqSecureData loads it.
 */
public abstract class SecureData {
}
