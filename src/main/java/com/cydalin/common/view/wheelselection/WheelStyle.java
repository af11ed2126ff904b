package com.cydalin.common.view.wheelselection;

/**
 * Look of a WheelView given through WheelView.setStyle; the same settings as WheelConfig.
 */
public class WheelStyle extends WheelConfig {
}
