package com.cydalin.business.device.outlet.bean;

/**
 * A channel entry of the outlet information kept by the cloud ({@link OutletInfo#channels}).
 */
public class OutletChannelInfo {
}
