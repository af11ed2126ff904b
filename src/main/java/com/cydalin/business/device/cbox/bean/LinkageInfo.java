package com.cydalin.business.device.cbox.bean;

/**
 * A linkage (device event starting a scene) kept on the CBox.
 */
public class LinkageInfo {
}
