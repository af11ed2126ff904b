/*
 * Gives the voice assistant list the two drawables of a device category. getDevIconType builds an
 * Icon from DeviceIcon, not from the enum's own constant.
 */
package com.cydalin.ui.asr.bean;

import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.ui.device.bean.DeviceIcon;

import com.cydalin.spotmau.R;

/**
 * 语音助手同名设备列表中的设备图标：enableDraw 为离线/休眠时的灰色图标，disableDraw 为可控时的图标
 */
public enum DevIconType {

    CurtainClose(R.drawable.device_icon_curtain_offline, R.drawable.device_icon_curtain_off);

    private final int enableDraw;
    private final int disableDraw;

    DevIconType(int enableDraw, int disableDraw) {
        this.enableDraw = enableDraw;
        this.disableDraw = disableDraw;
    }

    /**
     * 按设备类别取图标，未知类别（含 null）用通用设备图标
     */
    public static Icon getDevIconType(CategoryType category) {
        DeviceIcon deviceIcon = DeviceIcon.getDeviceIcon(category);
        // The offline icon fills enableDraw and the normal icon disableDraw, the same order
        // CurtainClose passes its two drawables.
        return new Icon(deviceIcon.oflineId, deviceIcon.normalId);
    }

    public int getEnableDraw() {
        return enableDraw;
    }

    public int getDisableDraw() {
        return disableDraw;
    }

    /**
     * 一个设备类别的两种图标
     */
    public static class Icon {
        private final int enableDraw;
        private final int disableDraw;

        Icon(int enableDraw, int disableDraw) {
            this.enableDraw = enableDraw;
            this.disableDraw = disableDraw;
        }

        public int getEnableDraw() {
            return enableDraw;
        }

        public int getDisableDraw() {
            return disableDraw;
        }
    }
}
