/*
 * Drawing calls the switch detail presenter makes: the control layout from the night-light flag
 * and channel count, per-channel names and states, and the night light.
 */
package com.cydalin.ui.device.detail.switcher;

import com.cydalin.ui.devicesetting.detail.base.DevDetailView;

public interface SwitcherView extends DevDetailView {
    void showControls(boolean hasNightLigh, int channelCount);

    void showChannelName(int index, String name);

    void showLightState(Boolean on);

    /**
     * 通道亮灯状态
     *
     * @param on    true-亮灯；false-灭灯；null离线
     */
    void showChannelState(int index, Boolean on);
}
