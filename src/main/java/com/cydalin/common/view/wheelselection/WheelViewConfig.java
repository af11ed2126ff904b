package com.cydalin.common.view.wheelselection;

/**
 * Look of a WheelView; the same settings as WheelConfig.
 */
public class WheelViewConfig extends WheelConfig {
}
