/*
 * Wraps the SceneIcon found by name, mapping its off icon to enableDraw and its on icon to
 * disableDraw.
 */
package com.cydalin.ui.asr.bean;

import com.cydalin.ui.onekey.add.SceneIcon;

/**
 * 语音助手同名场景列表中的场景图标：enableDraw 为未启用/异常时的图标，disableDraw 为正常时的图标
 */
public class SceneIconType {

    private final SceneIcon icon;

    private SceneIconType(SceneIcon icon) {
        this.icon = icon;
    }

    /**
     * 按场景保存的图标名取图标，null 或未知名称用默认场景图标
     */
    public static SceneIconType getSceneIconType(String iconName) {
        return new SceneIconType(SceneIcon.getSceneIconByName(iconName));
    }

    public int getEnableDraw() {
        return icon.getIconOff();
    }

    public int getDisableDraw() {
        return icon.getIconOn();
    }
}
